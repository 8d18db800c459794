/*
 * Holds a Chartboost interstitial once it is set and shows it only while the SDK reports it
 * cached. Otherwise it reports NOT_READY on the display's event stream.
 */
package mediation.adapters

import com.chartboost.sdk.ads.Interstitial
import com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** A Chartboost interstitial for one named location; its callback completes the fetch and sends the display events. */
class ChartboostInterstitialCachedAd(
    val location: String,
    val metadataProvider: ChartboostInterceptor,
    override val adDisplay: AdDisplay
) : FetchableAd<Interstitial, Any, Any> {
    /**
     * Each instance has its own fresh future for its fetch.
     */
    override val fetchFuture: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

    var interstitialAd: Interstitial? = null

    /**
     * False while no interstitial is set or while the SDK has not cached one.
     */
    override fun isAvailable(): Boolean = interstitialAd?.isCached == true

    override fun show(): AdDisplay {
        Logger.debug("ChartboostInterstitialCachedAd - show() called")
        // Read once into a local, so the check and the show use the same object.
        val ad = interstitialAd
        if (isAvailable() && ad != null) {
            ad.show()
        } else {
            Logger.error("ChartboostInterstitialCachedAd - Interstitial was not loaded")
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
