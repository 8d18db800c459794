package mediation.adapters

import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler

class MbBidVideoHandlerFactory(private val request: MintegralCachedInterstitialAd) : () -> Any {
  override fun invoke() = MBBidInterstitialVideoHandler(
    request.contextReference.applicationContext,
    null,
    request.unitId
  ).apply {
    // Mute setting is applied at creation, before the handler is returned.
    playVideoMute(request.muted)
  }
}
