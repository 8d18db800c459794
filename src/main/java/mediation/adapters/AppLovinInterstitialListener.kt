/*
 * Bridges AppLovin interstitial callbacks into the cached ad's futures and event streams. Load
 * callbacks complete cachedAd.fetchResultFuture with either a displayable result or a mapped
 * failure. Display callbacks push click and display events, request instance metadata when the ad
 * is shown, and mark the ad closed when it is hidden.
 */
package mediation.adapters

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class AppLovinInterstitialListener(val cachedAd: AppLovinCachedInterstitialAd) : AppLovinAdClickListener,
    AppLovinAdDisplayListener,
    AppLovinAdLoadListener {
    override fun adClicked(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun adDisplayed(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        cachedAd.interceptor.getMetadataForInstance(Constants.AdType.INTERSTITIAL, cachedAd.instanceId, InterstitialMetadataCallback(cachedAd))
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.closeListener.set(true)
    }

    override fun adReceived(appLovinAd: AppLovinAd) {
        // The loaded ad is stored before the future completes, so code waiting on
        // fetchResultFuture finds it already set.
        cachedAd.loadedAd = appLovinAd
        cachedAd.fetchResultFuture.set(DisplayableFetchResult(cachedAd))
    }

    override fun failedToReceiveAd(errorCode: Int) {
        // ErrorCodeMapper translates the AppLovin error code into a RequestFailure; the message
        // text is the same for every code.
        cachedAd.fetchResultFuture.set(
            DisplayableFetchResult(
                FetchFailure(
                    AppLovinAdapter.ErrorCodeMapper.toRequestFailure(errorCode),
                    "No ads available from Applovin"
                )
            )
        )
    }
}
