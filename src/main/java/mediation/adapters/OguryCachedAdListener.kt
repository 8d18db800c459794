package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryAdListener
import java.util.concurrent.atomic.AtomicBoolean

open class OguryCachedAdListener<Ad: AbstractCachedAd>(val fetchResult: SettableFuture<DisplayableFetchResult>,
                                                        val oguryCachedAd: Ad) : OguryAdListener {

    /**
     * AtomicBoolean lets only the first compareAndSet(false, true) succeed when several callbacks
     * race.
     */
    val finished = AtomicBoolean(false)
}
