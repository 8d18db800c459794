// Stand-in for the Amazon APS SDK (an ad service that is not available here): only the members that the project calls.
package com.amazon.device.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout

/** Banner events, all optional. */
interface DTBAdBannerListener {
    fun onAdLoaded(adView: View) {}
    fun onAdFailed(adView: View) {}
    fun onAdClicked(adView: View) {}
}

/** A plain view that, on fetchAd, reports loaded on the main thread, or failed for blank bid info; click() reports a click. */
class DTBAdView(context: Context, private val listener: DTBAdBannerListener) : FrameLayout(context) {
    fun fetchAd(bidInfo: String) {
        Handler(Looper.getMainLooper()).post {
            // Any non-blank bid info loads at once, with nothing rendered, unlike the APS banner,
            // which fetches and draws the creative.
            if (bidInfo.isBlank()) listener.onAdFailed(this) else listener.onAdLoaded(this)
        }
    }

    fun click() {
        Handler(Looper.getMainLooper()).post { listener.onAdClicked(this) }
    }
}
