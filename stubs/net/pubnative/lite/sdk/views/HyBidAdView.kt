// Stand-in for the Verve HyBid SDK (an ad service that is not available here): only the members that the project calls.
package net.pubnative.lite.sdk.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import net.pubnative.lite.sdk.models.AdSize
import net.pubnative.lite.sdk.models.ImpressionTrackingMethod

/**
 * A banner view. It reports loaded (or failed, for a blank zone id or markup), an impression
 * once it is attached to a window after loading, and a click through [click].
 */
class HyBidAdView(context: Context) : FrameLayout(context) {
    interface Listener {
        fun onAdLoaded()
        fun onAdLoadFailed(error: Throwable)
        fun onAdImpression()
        fun onAdClick()
    }

    var isMediation = false
    var mediationVendor: String? = null
    var trackingMethod: ImpressionTrackingMethod? = null
    private var adSize: AdSize? = null
    private var listener: Listener? = null
    private var loaded = false

    fun setAdSize(size: AdSize) { adSize = size }

    /**
     * appToken is ignored and no ad is requested, unlike the real SDK; any non-empty zone id
     * loads.
     */
    fun load(appToken: String?, zoneId: String?, listener: Listener?) = answer(zoneId, "zone id", listener)

    fun renderAd(markup: String?, listener: Listener?) = answer(markup, "ad markup", listener)

    private fun answer(key: String?, what: String, listener: Listener?) {
        this.listener = listener
        Handler(Looper.getMainLooper()).post {
            if (key.isNullOrEmpty()) {
                listener?.onAdLoadFailed(IllegalArgumentException("Empty $what"))
            } else {
                loaded = true
                listener?.onAdLoaded()
            }
        }
    }

    /**
     * The impression fires on attach and ignores trackingMethod, unlike the real SDK's viewability
     * tracking.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) listener?.onAdImpression()
    }

    fun click() { listener?.onAdClick() }

    fun destroy() {
        loaded = false
        listener = null
        removeAllViews()
    }
}
