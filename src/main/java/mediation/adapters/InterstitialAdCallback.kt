/*
 * Turns myTarget interstitial callbacks into FairBid events. onLoad and onNoAd complete the fetch
 * future, and the display, click and dismiss callbacks go to the cached ad's AdDisplay.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.AdLoadingError
import com.my.target.ads.InterstitialAd

/** Completes a myTarget interstitial's fetch and sends its display events to the cached ad's AdDisplay. */
class InterstitialAdCallback(
    private val cachedAd: MyTargetCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAd.InterstitialAdListener {
    private val adDisplay get() = cachedAd.adDisplay

    override fun onLoad(ad: InterstitialAd) {
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onNoAd(error: AdLoadingError, ad: InterstitialAd) {
        // Any load error is reported as no fill with the SDK's message.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message)))
    }

    override fun onDisplay(ad: InterstitialAd) {
        // Display also completes the billable impression; no other callback in this class does.
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onClick(ad: InterstitialAd) = adDisplay.clickEventStream.sendEvent(true)

    override fun onDismiss(ad: InterstitialAd) {
        adDisplay.closeListener.set(true)
    }
}
