/*
 * Bridges Chartboost interstitial callbacks into the state held by a
 * ChartboostInterstitialCachedAd. The load result completes the ad's fetch future. Show,
 * impression, click and dismiss events go to the listeners and event streams on its adDisplay
 * object.
 */
package mediation.adapters

import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.events.ChartboostError
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class CachedAdInterstitialCallback  (val cachedAd: ChartboostInterstitialCachedAd) : InterstitialCallback {
    override fun onAdLoaded(ad: Ad, error: ChartboostError?) {
        // A null error completes the fetch with the cached ad itself. Any error is reported as
        // NO_FILL, carrying the Chartboost code and message.
        cachedAd.fetchFuture.set(
            if (error == null) DisplayableFetchResult(cachedAd)
            else DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "Chartboost - ${error.code}: ${error.message}"))
        )
    }

    /**
     * Show errors are reported as INTERNAL_ERROR, not NO_FILL, and carry no underlying exception.
     */
    override fun onAdShown(ad: Ad, error: ChartboostError?) = cachedAd.adDisplay.displayEventStream.sendEvent(
        if (error == null) DisplayResult.SUCCESS
        else DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "Chartboost - ${error.code}: ${error.message}", null))
    )

    override fun onImpressionRecorded(ad: Ad) {
        // The billable impression is signalled apart from the shown event, so a successful display
        // and billing reach separate listeners.
        cachedAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked(ad: Ad) = cachedAd.adDisplay.clickEventStream.sendEvent(true)

    override fun onAdDismiss(ad: Ad) {
        cachedAd.adDisplay.closeListener.set(true)
    }
}
