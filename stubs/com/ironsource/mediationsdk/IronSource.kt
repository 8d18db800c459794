// Stand-in for the ironSource SDK (an ad service that is not available here): only the members that the project calls.
package com.ironsource.mediationsdk

import adscreen.AdScreenActivity
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

/**
 * Demand-only entry point. The screen is AdScreenActivity: a show reports opened; [click] and [close]
 * report a click and the closing (the reward first, for a rewarded video) of the ad shown for an
 * instance id.
 */
object IronSource {
    enum class AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private var appKey: String? = null
    private var context: Context? = null
    private val metaData = mutableMapOf<String, String>()
    private var interstitialListener: ISDemandOnlyInterstitialListener? = null
    private var rewardedListener: ISDemandOnlyRewardedVideoListener? = null
    private val readyInterstitials = ConcurrentHashMap.newKeySet<String>()
    private val readyRewarded = ConcurrentHashMap.newKeySet<String>()
    private val showing = ConcurrentHashMap<String, AD_UNIT>()

    /**
     * Ignores the ad units, which the SDK initializes; only the context and app key are kept.
     */
    fun initISDemandOnly(context: Context, appKey: String?, vararg adUnits: AD_UNIT) { this.appKey = appKey; this.context = context }

    fun setMetaData(key: String, value: String) { metaData[key] = value }

    /**
     * Empty here, as are setConsent and onResume; the SDK acts on each.
     */
    fun setMediationType(type: String) {}

    fun setConsent(consent: Boolean) {}

    fun onResume(activity: Activity) {}

    fun setISDemandOnlyInterstitialListener(listener: ISDemandOnlyInterstitialListener) { interstitialListener = listener }

    fun setISDemandOnlyRewardedVideoListener(listener: ISDemandOnlyRewardedVideoListener) { rewardedListener = listener }

    private fun post(block: () -> Unit) { Handler(Looper.getMainLooper()).post(block) }

    private fun badId(instanceId: String) =
        if (instanceId.isBlank()) IronSourceError(506, "Empty instance id") else null

    fun loadISDemandOnlyInterstitial(activity: Activity, instanceId: String) {
        post {
            val error = badId(instanceId)
            if (error != null) interstitialListener?.onInterstitialAdLoadFailed(instanceId, error)
            else { readyInterstitials += instanceId; interstitialListener?.onInterstitialAdReady(instanceId) }
        }
    }

    fun isISDemandOnlyInterstitialReady(instanceId: String) = instanceId in readyInterstitials

    fun showISDemandOnlyInterstitial(instanceId: String) {
        if (!readyInterstitials.remove(instanceId)) {
            interstitialListener?.onInterstitialAdShowFailed(instanceId, IronSourceError(509, "No ad to show"))
            return
        }
        showing[instanceId] = AD_UNIT.INTERSTITIAL
        interstitialListener?.onInterstitialAdOpened(instanceId)
        AdScreenActivity.open(context, "ironSource", "Interstitial", { click(instanceId) }, { close(instanceId) })
    }

    fun loadISDemandOnlyRewardedVideo(activity: Activity, instanceId: String) {
        post {
            val error = badId(instanceId)
            if (error != null) rewardedListener?.onRewardedVideoAdLoadFailed(instanceId, error)
            else { readyRewarded += instanceId; rewardedListener?.onRewardedVideoAdLoadSuccess(instanceId) }
        }
    }

    fun isISDemandOnlyRewardedVideoAvailable(instanceId: String) = instanceId in readyRewarded

    fun showISDemandOnlyRewardedVideo(instanceId: String) {
        if (!readyRewarded.remove(instanceId)) {
            rewardedListener?.onRewardedVideoAdShowFailed(instanceId, IronSourceError(509, "No ad to show"))
            return
        }
        showing[instanceId] = AD_UNIT.REWARDED_VIDEO
        rewardedListener?.onRewardedVideoAdOpened(instanceId)
        AdScreenActivity.open(context, "ironSource", "Rewarded", { click(instanceId) }, { close(instanceId) })
    }

    fun loadISDemandOnlyBanner(activity: Activity, banner: ISDemandOnlyBannerLayout, instanceId: String) {
        post { banner.answer(instanceId, badId(instanceId)) }
    }

    /**
     * Not an SDK method, nor is close; the ad screen calls them to raise the callbacks of the
     * shown instance.
     */
    fun click(instanceId: String) {
        when (showing[instanceId]) {
            AD_UNIT.INTERSTITIAL -> interstitialListener?.onInterstitialAdClicked(instanceId)
            AD_UNIT.REWARDED_VIDEO -> rewardedListener?.onRewardedVideoAdClicked(instanceId)
            else -> {}
        }
    }

    fun close(instanceId: String) {
        when (showing.remove(instanceId)) {
            AD_UNIT.INTERSTITIAL -> interstitialListener?.onInterstitialAdClosed(instanceId)
            AD_UNIT.REWARDED_VIDEO -> rewardedListener?.run {
                // Here the reward comes on every close, while the SDK gives it only after the
                // video is fully watched.
                onRewardedVideoAdRewarded(instanceId)
                onRewardedVideoAdClosed(instanceId)
            }
            else -> {}
        }
    }
}
