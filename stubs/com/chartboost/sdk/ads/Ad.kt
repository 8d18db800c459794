// Stand-in for the Chartboost SDK (an ad service that is not available here): only the members that the project calls.
package com.chartboost.sdk.ads

import adscreen.AdScreenActivity
import android.os.Handler
import android.os.Looper
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.callbacks.AdCallback
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.ChartboostError

/**
 * A full-screen ad for one location; every event reaches the callback on the main thread. The screen is
 * AdScreenActivity: show raises shown and impression, then close() and click() drive the rest.
 */
abstract class Ad internal constructor(private val location: String, private val callback: AdCallback) {
    private val main = Handler(Looper.getMainLooper())
    @Volatile private var cached = false
    @Volatile private var showing = false

    val isCached: Boolean get() = cached

    fun cache() {
        main.post {
            // Any non-blank location caches at once, with no request, so no-fill and network
            // errors never occur here.
            if (location.isBlank()) {
                callback.onAdLoaded(this, ChartboostError(ChartboostError.Code.INVALID_LOCATION, "Blank location"))
            } else {
                cached = true
                callback.onAdLoaded(this, null)
            }
        }
    }

    fun show() {
        main.post {
            if (!cached) {
                callback.onAdShown(this, ChartboostError(ChartboostError.Code.NO_AD_CACHED, "No ad cached for '$location'"))
            } else {
                cached = false
                showing = true
                callback.onAdShown(this, null)
                callback.onImpressionRecorded(this)
                AdScreenActivity.open(Chartboost.context, "Chartboost", javaClass.simpleName, ::click, ::close)
            }
        }
    }

    fun click() {
        main.post { if (showing) callback.onAdClicked(this) }
    }

    /** Closes a shown ad: a rewarded ad first earns its reward, then the ad is dismissed. */
    fun close() {
        main.post {
            if (showing) {
                showing = false
                onClosing()
                callback.onAdDismiss(this)
            }
        }
    }

    protected open fun onClosing() {}
}

class Interstitial(location: String, callback: InterstitialCallback) : Ad(location, callback)

class Rewarded(location: String, private val callback: RewardedCallback) : Ad(location, callback) {
    /**
     * The reward is earned on every close, even one right after the show, unlike Chartboost, which
     * grants it only for a completed view.
     */
    override fun onClosing() = callback.onRewardEarned(this)
}
