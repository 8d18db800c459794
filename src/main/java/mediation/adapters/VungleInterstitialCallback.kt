package mediation.adapters

import com.vungle.warren.PlayAdCallback

/**
 * Implements Vungle's PlayAdCallback, bound to one cached interstitial.
 */
class VungleInterstitialCallback(
  private val interstitialAd: VungleCachedInterstitial
) : PlayAdCallback
