package mediation.adapters

import com.adcolony.sdk.AdColonyAdViewListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Tied to one fetch future and one cached banner, both given at construction.
 */
class AdColonyBannerListener(
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
    private val adColonyCachedBannerAd: AdColonyCachedBannerAd
) : AdColonyAdViewListener() {

}
