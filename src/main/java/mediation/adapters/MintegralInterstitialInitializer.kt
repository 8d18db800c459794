/*
 * Builds the Mintegral interstitial handler for a cached ad from its application context and unit
 * id. It applies the ad's mute setting before returning the handler.
 */
package mediation.adapters

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler

class MintegralInterstitialInitializer(
    val interstitialAd: MintegralCachedInterstitialAd
) : () -> MBNewInterstitialHandler {

    override fun invoke(): MBNewInterstitialHandler {
        val context = interstitialAd.contextReference.applicationContext
        return MBNewInterstitialHandler(context, null, interstitialAd.unitId).apply {
            playVideoMute(interstitialAd.muted)
        }
    }
}
