package mediation.adapters

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler

class MintegralInterstitialInitializer(
    val interstitialConfig: MintegralCachedInterstitialAd
) : () -> MBNewInterstitialHandler {

    /**
     * Each call builds a new handler with the application context and applies the mute state.
     */
    override fun invoke(): MBNewInterstitialHandler {
        val context = interstitialConfig.contextReference.applicationContext
        return MBNewInterstitialHandler(context, null, interstitialConfig.unitId).apply {
            playVideoMute(interstitialConfig.muted)
        }
    }
}
