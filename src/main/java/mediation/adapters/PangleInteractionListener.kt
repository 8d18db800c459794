/*
 * Forwards a Pangle interstitial's show, click and dismiss callbacks to the cached ad's onShow,
 * onClick and onClose, which turn them into display events.
 */
package mediation.adapters

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener

/** Hands a Pangle interstitial's show, click and close to its cached ad. */
class PangleInteractionListener(private val cachedAd: PangleCachedInterstitialAd) : PAGInterstitialAdInteractionListener {
    override fun onAdShowed() = cachedAd.onShow()

    override fun onAdClicked() = cachedAd.onClick()

    override fun onAdDismissed() = cachedAd.onClose()
}
