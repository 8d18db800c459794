/*
 * Forwards Pangle banner interactions to the adapter: showing marks a billable impression, a click
 * calls onClick, and dismissal is ignored.
 */
package mediation.adapters

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener

class PangleBannerListener(val adapter: PangleBannerAdapter) : PAGBannerAdInteractionListener {
    override fun onAdShowed() {
        adapter.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        adapter.onClick()
    }

    override fun onAdDismissed() {}


}
