// Stand-in for the Meta Audience Network SDK (an ad service that is not available here): only the members that the project calls.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

/** A banner view: reports loaded, and the impression once it is on screen; [click] reports a click. */
class AdView(context: Context, override val placementId: String, val adSize: AdSize) : FrameLayout(context), Ad {
    private var listener: AdListener? = null
    private var loaded = false

    class AdViewLoadConfig internal constructor(internal val listener: AdListener?)

    class AdViewLoadConfigBuilder internal constructor() {
        private var listener: AdListener? = null
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        /**
         * The bid is ignored here, whereas Audience Network loads the ad that the bid payload
         * names.
         */
        fun withBid(bid: String?) = this
        fun build() = AdViewLoadConfig(listener)
    }

    fun buildLoadAdConfig() = AdViewLoadConfigBuilder()

    fun loadAd(config: AdViewLoadConfig) {
        listener = config.listener
        Handler(Looper.getMainLooper()).post {
            if (placementId.isBlank()) listener?.onError(this, AdError(1011, "Empty placement id"))
            else { loaded = true; listener?.onAdLoaded(this) }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) listener?.onLoggingImpression(this)
    }

    fun click() { listener?.onAdClicked(this) }
}
