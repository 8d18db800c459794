/*
 * Builds a Mintegral bid interstitial video handler for the ad's unit id, muted per the ad's
 * setting.
 */
package mediation.adapters

import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler

class MbBidVideoHandlerFactory(private val interstitialAd: MintegralCachedInterstitialAd) : () -> Any {
  override fun invoke() = MBBidInterstitialVideoHandler(
    interstitialAd.contextReference.applicationContext,
    null,
    interstitialAd.unitId
  ).apply {
    playVideoMute(interstitialAd.muted)
  }
}
