/*
 * Turns AdColony banner callbacks into the result of one pending fetch. The cached banner ad is
 * shared with whoever awaits the future, and clicks go to that ad's click stream.
 */
package mediation.adapters

import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class AdColonyBannerListener(
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
    private val adColonyCachedBannerAd: AdColonyCachedBannerAd
) : AdColonyAdViewListener() {
    override fun onRequestFilled(ad: AdColonyAdView) {
        // The view is stored before the future completes, so the awaiting side finds it already
        // attached.
        adColonyCachedBannerAd.adView = ad
        fetchResult.set(DisplayableFetchResult(adColonyCachedBannerAd))
    }

    override fun onRequestNotFilled(zoneId: String) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "AdColony did not fill the zone '$zoneId'")))
    }

    override fun onClicked(ad: AdColonyAdView) = adColonyCachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
}
