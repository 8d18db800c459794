// Stand-in for the Verve HyBid SDK (an ad service that is not available here): only the members that the project calls.
package net.pubnative.lite.sdk.interstitial

import adscreen.AdScreenActivity
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * An interstitial ad. The screen is AdScreenActivity: [show] reports the impression, [click] and
 * [close] report a click and the dismissal.
 */
class HyBidInterstitialAd(
    private val context: Context?,
    private val appToken: String?,
    private val zoneId: String?,
    private val listener: Listener?
) {
    constructor(context: Context?, zoneId: String?, listener: Listener?) : this(context, null, zoneId, listener)

    interface Listener {
        fun onInterstitialLoaded()
        fun onInterstitialLoadFailed(error: Throwable)
        fun onInterstitialImpression()
        fun onInterstitialClick()
        fun onInterstitialDismissed()
    }

    var isMediation = false
    var mediationVendor: String? = null
    var isReady = false
        private set

    fun load() = answer(zoneId, "zone id")

    /**
     * Any non-empty markup loads here; HyBid parses the markup and reports a failure for markup it
     * cannot use.
     */
    fun prepareAd(markup: String?) = answer(markup, "ad markup")

    private fun answer(key: String?, what: String) {
        Handler(Looper.getMainLooper()).post {
            if (key.isNullOrEmpty()) {
                listener?.onInterstitialLoadFailed(IllegalArgumentException("Empty $what"))
            } else {
                isReady = true
                listener?.onInterstitialLoaded()
            }
        }
    }

    fun show() {
        if (!isReady) return
        isReady = false
        listener?.onInterstitialImpression()
        AdScreenActivity.open(context, "Verve", "Interstitial", ::click, ::close)
    }

    fun click() { listener?.onInterstitialClick() }

    fun close() { listener?.onInterstitialDismissed() }
}
