// Stand-in for the AppLovin SDK (an ad service that is not available here): only the members that the project calls.
package com.applovin.adview

import adscreen.AdScreenActivity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.postAd

/**
 * A rewarded ad for one zone; preload answers through the listener on the main thread. show reports
 * displayed and playback began; click() reports a click, and close() ends the video fully watched,
 * verifies the reward and reports hidden.
 */
class AppLovinIncentivizedInterstitial private constructor(private val zoneId: String) {
    private val main = Handler(Looper.getMainLooper())
    @Volatile private var loaded: AppLovinAd? = null
    @Volatile private var shown: AppLovinAd? = null
    private var rewardListener: AppLovinAdRewardListener? = null
    private var playbackListener: AppLovinAdVideoPlaybackListener? = null
    private var displayListener: AppLovinAdDisplayListener? = null
    private var clickListener: AppLovinAdClickListener? = null

    fun preload(listener: AppLovinAdLoadListener?) = postAd(zoneId, listener) { loaded = it }

    fun show(
        context: Context,
        rewardListener: AppLovinAdRewardListener?,
        playbackListener: AppLovinAdVideoPlaybackListener?,
        displayListener: AppLovinAdDisplayListener?,
        clickListener: AppLovinAdClickListener?
    ) {
        this.rewardListener = rewardListener
        this.playbackListener = playbackListener
        this.displayListener = displayListener
        this.clickListener = clickListener
        main.post {
            val ad = loaded ?: return@post
            loaded = null
            shown = ad
            displayListener?.adDisplayed(ad)
            playbackListener?.videoPlaybackBegan(ad)
            AdScreenActivity.open(context, "AppLovin", "Rewarded", ::click, ::close)
        }
    }

    fun click() {
        main.post { shown?.let { clickListener?.adClicked(it) } }
    }

    fun close() {
        main.post {
            val ad = shown ?: return@post
            shown = null
            // Every close counts as fully watched and the reward as verified, with an empty
            // response. AppLovin measures the real view time and checks the reward with its
            // server, which can reject it or report over quota.
            playbackListener?.videoPlaybackEnded(ad, 100.0, true)
            rewardListener?.userRewardVerified(ad, emptyMap())
            displayListener?.adHidden(ad)
        }
    }

    companion object {
        @JvmStatic
        fun create(zoneId: String, sdk: AppLovinSdk) = AppLovinIncentivizedInterstitial(zoneId)
    }
}
