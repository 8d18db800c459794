/*
 * Holds one preloaded AppLovin rewarded ad and shows it only once its fetch has succeeded. A
 * single listener takes every callback of the show.
 */
package mediation.adapters

import android.content.Context
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinSdk
import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** An AppLovin rewarded ad for one zone: its listener completes the fetch and decides the reward, and it shows the preloaded ad. */
class AppLovinCachedRewardedAd(
    val instanceId: String,
    private val context: Context?,
    val sdk: AppLovinSdk,
    val fetchResultFuture: SettableFuture<DisplayableFetchResult?>,
    val interceptor: AppLovinInterceptor,
    val adDisplay: AdDisplay
) : CachedAd {
    internal val loadListener = AppLovinRewardedListener(this)

    /** The preloaded ad, kept while it waits to be shown. */
    var incentivizedInterstitial: AppLovinIncentivizedInterstitial? = null

    /**
     * Needs a preloaded ad, a finished fetch and a successful result; a null result or a failure
     * means unavailable. get() can't block here, because isDone is checked first.
     */
    override fun isAvailable(): Boolean =
        incentivizedInterstitial != null && fetchResultFuture.isDone && fetchResultFuture.get()?.isSuccess == true

    override fun show(): AdDisplay {
        val ad = incentivizedInterstitial
        // Availability is checked again, so showing before the fetch has succeeded sends NOT_READY
        // instead of playing.
        if (!isAvailable() || ad == null || context == null) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            // The same listener fills each of the four listener slots that AppLovin's show takes.
            ad.show(context, loadListener, loadListener, loadListener, loadListener)
        }
        return adDisplay
    }
}
