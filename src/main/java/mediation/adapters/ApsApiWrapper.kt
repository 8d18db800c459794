/*
 * Creates APS interstitials, a new one per call, each bound to the given context and listener.
 */
package mediation.adapters

import android.content.Context
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener

/** The calls into the APS SDK that the APS ads make. */
class ApsApiWrapper {
    fun createInterstitial(context: Context, listener: DTBAdInterstitialListener): DTBAdInterstitial =
        DTBAdInterstitial(context, listener)
}
