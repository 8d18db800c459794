/*
 * Forwards each APS interstitial callback to the matching adapter callback and ignores the view. A
 * completed video counts as a reward, so an adapter that grants none must make onRewarded do
 * nothing.
 */
package mediation.adapters

import android.view.View
import com.amazon.device.ads.DTBAdInterstitialListener

/** Hands the APS interstitial events of one ad to its adapter. */
open class AdapterWrapperBase<T : AdAdapter>(val adapter: T) : DTBAdInterstitialListener {
    override fun onAdLoaded(adView: View) = adapter.onLoaded()

    override fun onAdFailed(adView: View) = adapter.onLoadFailed()

    override fun onAdOpen(adView: View) = adapter.onOpened()

    override fun onImpressionFired(adView: View) = adapter.onImpression()

    override fun onAdClicked(adView: View) = adapter.onClicked()

    override fun onVideoCompleted(adView: View) = adapter.onRewarded()

    override fun onAdClosed(adView: View) = adapter.onClosed()
}
