/*
 * Keeps one loaded AppLovin interstitial and shows it on demand. The load listener stores the ad
 * in loadedAd before completing the fetch, and availability depends only on that field. show
 * builds a fresh AppLovin dialog that reports display and clicks back through the same listener.
 * The outcome of a show arrives through adDisplay's streams, not through a return value.
 */
package mediation.adapters

import android.content.Context
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinSdk
import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** An AppLovin interstitial for one zone: its listener completes the fetch, and it shows in AppLovin's interstitial dialog. */
class AppLovinCachedInterstitialAd(
    val instanceId: String,
    private val context: Context?,
    val sdk: AppLovinSdk,
    val fetchResultFuture: SettableFuture<DisplayableFetchResult?>,
    val interceptor: AppLovinInterceptor,
    val adDisplay: AdDisplay
) : CachedAd {
    /**
     * One listener serves loading, display and clicks, so every event of this ad meets at the same
     * object.
     */
    internal val loadListener = AppLovinInterstitialListener(this)

    /** The ad that AppLovin loaded; set before the fetch completes. */
    @Volatile
    var loadedAd: AppLovinAd? = null

    /** The dialog that shows the ad, once shown. */
    var interstitialDialog: AppLovinInterstitialAdDialog? = null
        private set

    override fun isAvailable(): Boolean = loadedAd != null

    override fun show(): AdDisplay {
        val ad = loadedAd
        // A missing ad or context only sends NOT_READY to the display; nothing is thrown.
        if (ad == null || context == null) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            // A new dialog is created for every show and kept in interstitialDialog.
            interstitialDialog = AppLovinInterstitialAd.create(sdk, context).apply {
                setAdDisplayListener(loadListener)
                setAdClickListener(loadListener)
                showAndRender(ad)
            }
        }
        // Both branches return the same display, so the caller always watches one object for the
        // outcome.
        return adDisplay
    }
}
