// Stand-in for the Vungle (Liftoff Monetize) SDK (an ad service that is not available here): only the members that the project calls.
package com.vungle.warren

import adscreen.AdScreenActivity
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Static entry points: start, privacy, bid tokens, load and play by placement id (optionally with
 * bid markup). The screen is AdScreenActivity: [playAd] reports start and view, and [clickAd] and
 * [closeAd] drive the click and the end (with the reward) of the ad that is playing.
 */
object Vungle {
    enum class Consent { OPTED_IN, OPTED_OUT }

    private var appId: String? = null
    internal var context: Context? = null
        private set
    private var coppa = false
    private var gdpr: Consent? = null
    private var ccpa: Consent? = null
    private var tokens = 0
    private val loaded = mutableSetOf<String>()
    private val playing = mutableMapOf<String, PlayAdCallback?>()

    private fun post(block: () -> Unit) { Handler(Looper.getMainLooper()).post(block) }
    private fun key(placementId: String?, markup: String?) = "$placementId|${markup.orEmpty()}"

    /** Answers on the main thread: an error for a blank app id or a missing context, else success. */
    @JvmStatic
    fun init(appId: String?, context: Context?, callback: InitCallback, settings: VungleSettings?) = post {
        if (appId.isNullOrEmpty() || context == null) {
            callback.onError(IllegalArgumentException("Missing app id or context"))
        } else {
            this.appId = appId
            this.context = context.applicationContext
            callback.onSuccess()
        }
    }

    /**
     * The COPPA, GDPR and CCPA values are only stored here and never read; the SDK applies them to
     * its ad requests.
     */
    @JvmStatic
    fun updateUserCoppaStatus(isChild: Boolean) { coppa = isChild }

    @JvmStatic
    fun updateConsentStatus(consent: Consent, consentMessageVersion: String) { gdpr = consent }

    @JvmStatic
    fun updateCCPAStatus(consent: Consent) { ccpa = consent }

    /** A new token on each call, built from the app id and a counter. */
    @JvmStatic
    fun getAvailableBidTokens(context: Context?): String = "vungle:${appId.orEmpty()}:${++tokens}"

    @JvmStatic
    fun loadAd(placementId: String?, callback: LoadAdCallback?) = loadAd(placementId, null, null, callback)

    @JvmStatic
    fun loadAd(placementId: String?, markup: String?, config: AdConfig?, callback: LoadAdCallback?) = post {
        // No init is needed here: any non-empty id loads. The SDK fails a load made before init
        // has succeeded.
        val id = placementId.orEmpty()
        if (id.isEmpty()) {
            callback?.onError(id, IllegalArgumentException("Empty placement id"))
        } else {
            loaded += key(id, markup)
            callback?.onAdLoad(id)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun canPlayAd(placementId: String?, markup: String? = null): Boolean = key(placementId, markup) in loaded

    @JvmStatic
    fun playAd(placementId: String, config: AdConfig?, callback: PlayAdCallback?) = playAd(placementId, null, config, callback)

    @JvmStatic
    fun playAd(placementId: String, markup: String?, config: AdConfig?, callback: PlayAdCallback?) {
        if (!loaded.remove(key(placementId, markup))) {
            callback?.onError(placementId, IllegalStateException("No ad loaded"))
            return
        }
        playing[placementId] = callback
        callback?.onAdStart(placementId)
        callback?.onAdViewed(placementId)
        AdScreenActivity.open(context, "Liftoff Monetize", "Full-screen ad", { clickAd(placementId) }, { closeAd(placementId) })
    }

    @JvmStatic
    fun clickAd(placementId: String) { playing[placementId]?.onAdClick(placementId) }

    @JvmStatic
    fun closeAd(placementId: String) {
        val callback = playing.remove(placementId)
        // Every close raises onAdRewarded here, whatever the placement; the SDK rewards only
        // rewarded placements.
        callback?.onAdRewarded(placementId)
        callback?.onAdEnd(placementId)
    }
}
