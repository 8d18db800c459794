// Stand-in for the Meta Audience Network SDK (an ad service that is not available here): only the members that the project calls.
package com.facebook.ads

import adscreen.AdScreenActivity
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * A rewarded video. The screen is AdScreenActivity: [show] reports the impression; [click] reports a
 * click; [close] reports the completed video (the reward) and the closing.
 */
class RewardedVideoAd(private val context: Context, override val placementId: String) : Ad {
    private var showing = false
    private var listener: RewardedVideoAdListener? = null

    var isAdLoaded = false
        private set

    class RewardedVideoLoadAdConfig internal constructor(internal val listener: RewardedVideoAdListener?)

    class RewardedVideoAdLoadConfigBuilder internal constructor() {
        private var listener: RewardedVideoAdListener? = null
        fun withAdListener(listener: RewardedVideoAdListener) = apply { this.listener = listener }
        fun withFailOnCacheFailureEnabled(enabled: Boolean) = this
        fun withBid(bid: String?) = this
        fun build() = RewardedVideoLoadAdConfig(listener)
    }

    fun buildLoadAdConfig() = RewardedVideoAdLoadConfigBuilder()

    fun loadAd(config: RewardedVideoLoadAdConfig) {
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
        listener?.onLoggingImpression(this)
        AdScreenActivity.open(context, "Meta Audience Network", "Rewarded", ::click, ::close)
        return true
    }

    fun click() { if (showing) listener?.onAdClicked(this) }

    fun close() {
        if (!showing) return
        showing = false
        // Every close reports the video as completed here, even an early one; Audience Network
        // reports completion only when the video plays to its end.
        listener?.onRewardedVideoCompleted()
        listener?.onRewardedVideoClosed()
    }
}
