/*
 * Handles Meta's interstitial events for both loading and display. The fetch future receives the
 * load outcome, and the cached ad's AdDisplay receives the display, impression, click and dismiss
 * events.
 */
package mediation.adapters

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Completes a Meta interstitial's fetch and sends its display events to the cached ad's AdDisplay; an
 * error after the load is a failed show.
 */
class MetaInterstitialLoadCallback(
    private val cachedAd: MetaCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAdListener {
    private val adDisplay get() = cachedAd.adDisplay

    override fun onAdLoaded(ad: Ad) {
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onError(ad: Ad, error: AdError) {
        // When set reports that the future was already completed, as after onAdLoaded, the same
        // error is reported as a show failure instead. Example: the ad loads and later errors
        // while showing, which sends an INTERNAL_ERROR display result.
        if (!fetchResult.set(DisplayableFetchResult(FetchFailure(MetaNetworkAdapter.ErrorMapper.toRequestFailure(error), error.errorMessage)))) {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.errorMessage, null))
            )
        }
    }

    override fun onInterstitialDisplayed(ad: Ad) = adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)

    override fun onLoggingImpression(ad: Ad) {
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked(ad: Ad) = adDisplay.clickEventStream.sendEvent(true)

    override fun onInterstitialDismissed(ad: Ad) {
        adDisplay.closeListener.set(true)
    }
}
