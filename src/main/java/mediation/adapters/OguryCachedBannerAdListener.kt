/*
 * Maps Ogury banner callbacks onto the fetch future and the cached banner's display. A load
 * completes the fetch with the ad, an impression marks a billable impression and a click emits a
 * click event.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryBannerAdListener
import com.ogury.ed.OguryError

class OguryCachedBannerAdListener(
    val fetchResult: SettableFuture<DisplayableFetchResult>,
    val oguryCachedBannerAd: OguryCachedBannerAd
) : OguryBannerAdListener {
    override fun onAdLoaded() {
        // Completing the future with the ad itself marks the fetch as filled.
        fetchResult.set(DisplayableFetchResult(oguryCachedBannerAd))
    }

    /** A load error fails the fetch as no fill; once loaded, the future is already complete. */
    override fun onAdError(error: OguryError) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "Ogury error ${error.errorCode}: ${error.message}")))
    }

    override fun onAdImpression() {
        oguryCachedBannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() = oguryCachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
}
