/*
 * Cached Vungle interstitial that checks and plays its placement through the static Vungle API. It
 * uses the bid token when one is set and the plain placement calls otherwise. show reports
 * NOT_READY on the AdDisplay when the ad cannot play; otherwise it starts playback with a
 * VungleInterstitialCallback for this ad. In both cases it returns the same AdDisplay at once.
 */
package mediation.adapters

import com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle

class VungleCachedInterstitial(
    val instanceId: String,
    val globalConfig: AdConfig,
    private val metadataProvider: VungleInterceptor,
    val adDisplay: AdDisplay
) : CachedAd {

    /**
     * Chooses which overload isAvailable and show call; set it before show so both check and play
     * with the same token.
     */
    var bidToken: String? = null

    override fun isAvailable(): Boolean {
        return bidToken?.let { Vungle.canPlayAd(instanceId, it) } ?: Vungle.canPlayAd(instanceId)
    }

    override fun show(): AdDisplay {
        Logger.debug("VungleCachedInterstitialAd - show() called")
        adDisplay.apply {
            if (!isAvailable()) {
                displayEventStream.sendEvent(DisplayResult.NOT_READY)
            } else {
                val listener = VungleInterstitialCallback(this@VungleCachedInterstitial)
                bidToken?.let {
                    Vungle.playAd(instanceId, it, this@VungleCachedInterstitial.globalConfig, listener)
                } ?: Vungle.playAd(instanceId, this@VungleCachedInterstitial.globalConfig, listener)
            }
        }
        return adDisplay
    }
}
