/*
 * A listener that completes a fetch future exactly once from the ad SDK's load callbacks, then
 * forwards display events to the cached ad's adDisplay streams. The finished flag is tested with
 * compareAndSet, which decides whether a callback still settles the fetch or belongs to the show.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryAdListener
import com.ogury.ed.OguryError
import java.util.concurrent.atomic.AtomicBoolean

open class OguryCachedAdListener<Ad: AbstractCachedAd>(val fetchResult: SettableFuture<DisplayableFetchResult>,
                                                        val oguryCachedAd: Ad) : OguryAdListener {

    /**
     * Set by whichever of load or error arrives first, so later callbacks cannot set the future
     * again.
     */
    val finished = AtomicBoolean(false)

    /**
     * Read on each call, so the display callbacks always use the ad's current adDisplay.
     */
    private val adDisplay get() = oguryCachedAd.adDisplay

    override fun onAdLoaded() {
        if (finished.compareAndSet(false, true)) fetchResult.set(DisplayableFetchResult(oguryCachedAd))
    }

    /** Before the load finished, the error fails the fetch as no fill; after it, the show. */
    override fun onAdError(error: OguryError) {
        val message = "Ogury error ${error.errorCode}: ${error.message}"
        if (finished.compareAndSet(false, true)) {
            fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, message)))
        } else {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, message, null))
            )
        }
    }

    override fun onAdDisplayed() = adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)

    override fun onAdImpression() {
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() = adDisplay.clickEventStream.sendEvent(true)

    override fun onAdClosed() {
        adDisplay.closeListener.set(true)
    }
}
