/*
 * Wraps an already loaded Meta interstitial so the mediation layer can check whether it is ready
 * and show it, returning the same AdDisplay on which display outcomes are reported.
 */
package mediation.adapters

import com.facebook.ads.InterstitialAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd

/**
 * [CachedAd] holding a pre-loaded [InterstitialAd]
 */
class MetaCachedInterstitialAd(
    val interstitialAd: InterstitialAd, val adDisplay: AdDisplay
) : CachedAd {

    override fun isAvailable(): Boolean =
        interstitialAd.isAdLoaded

    override fun show(): AdDisplay {
        Logger.debug("MetaCachedInterstitialAd - show() called")

        // If the ad is not loaded, NOT_READY is sent on the display stream and the same adDisplay
        // is still returned.
        if (!interstitialAd.isAdLoaded) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            interstitialAd.show()
        }
        return adDisplay
    }
}
