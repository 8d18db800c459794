// Stand-in for the Verve HyBid SDK (an ad service that is not available here): only the members that the project calls.
package net.pubnative.lite.sdk.rewarded

import adscreen.AdScreenActivity
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * A rewarded ad. The screen is AdScreenActivity: [show] reports opened and the reward, [click] and
 * [close] report a click and the close.
 */
class HyBidRewardedAd(
    private val context: Context?,
    private val appToken: String?,
    private val zoneId: String?,
    private val listener: Listener?
) {
    constructor(context: Context?, zoneId: String?, listener: Listener?) : this(context, null, zoneId, listener)

    interface Listener {
        fun onRewardedLoaded()
        fun onRewardedLoadFailed(error: Throwable)
        fun onRewardedOpened()
        fun onRewardedClick()
        fun onReward()
        fun onRewardedClosed()
    }

    var isMediation = false
    var mediationVendor: String? = null
    var isReady = false
        private set

    /**
     * Any non-empty zone id loads without an ad request, unlike the real SDK.
     */
    fun load() = answer(zoneId, "zone id")

    fun prepareAd(markup: String?) = answer(markup, "ad markup")

    private fun answer(key: String?, what: String) {
        Handler(Looper.getMainLooper()).post {
            if (key.isNullOrEmpty()) {
                listener?.onRewardedLoadFailed(IllegalArgumentException("Empty $what"))
            } else {
                isReady = true
                listener?.onRewardedLoaded()
            }
        }
    }

    fun show() {
        if (!isReady) return
        isReady = false
        listener?.onRewardedOpened()
        // Rewards on opening, unlike the real SDK, which rewards after the ad is watched.
        listener?.onReward()
        AdScreenActivity.open(context, "Verve", "Rewarded", ::click, ::close)
    }

    fun click() { listener?.onRewardedClick() }

    fun close() { listener?.onRewardedClosed() }
}
