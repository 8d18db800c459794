// Stand-in for the Meta Audience Network SDK (an ad service that is not available here): only the members that the project calls.
package com.facebook.ads

import adscreen.AdScreenActivity
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * A full-screen ad. The screen is AdScreenActivity: [show] reports displayed and the impression; [click]
 * reports a click; [close] reports the dismissal.
 */
class InterstitialAd(private val context: Context, override val placementId: String) : Ad {
    private var showing = false
    private var listener: InterstitialAdListener? = null

    var isAdLoaded = false
        private set

    class InterstitialLoadAdConfig internal constructor(internal val listener: InterstitialAdListener?)

    class InterstitialAdLoadConfigBuilder internal constructor() {
        private var listener: InterstitialAdListener? = null
        fun withAdListener(listener: InterstitialAdListener) = apply { this.listener = listener }
        /**
         * Cache flags and the bid are ignored here; Audience Network uses the bid payload to pick
         * the ad it loads.
         */
        fun withCacheFlags(flags: CacheFlag) = this
        fun withBid(bid: String?) = this
        fun build() = InterstitialLoadAdConfig(listener)
    }

    fun buildLoadAdConfig() = InterstitialAdLoadConfigBuilder()

    fun loadAd(config: InterstitialLoadAdConfig) {
        listener = config.listener
        Handler(Looper.getMainLooper()).post {
            if (placementId.isBlank()) listener?.onError(this, AdError(1011, "Empty placement id"))
            else { isAdLoaded = true; listener?.onAdLoaded(this) }
        }
    }

    fun show(): Boolean {
        if (!isAdLoaded) return false
        isAdLoaded = false
        showing = true
        listener?.onInterstitialDisplayed(this)
        listener?.onLoggingImpression(this)
        AdScreenActivity.open(context, "Meta Audience Network", "Interstitial", ::click, ::close)
        return true
    }

    fun click() { if (showing) listener?.onAdClicked(this) }

    fun close() {
        if (!showing) return
        showing = false
        listener?.onInterstitialDismissed(this)
    }
}
