// Stand-in for the AppLovin SDK (an ad service that is not available here): only the members that the project calls.
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

/** One shared SDK object per SDK key; the settings given with the first call are kept. */
class AppLovinSdk private constructor(val settings: AppLovinSdkSettings) {
    val adService = AppLovinAdService()

    companion object {
        /** Read by the project through reflection. */
        const val VERSION = "12.1.0"
        private val instances = HashMap<String, AppLovinSdk>()

        @JvmStatic
        fun getInstance(sdkKey: String, settings: AppLovinSdkSettings, context: Context): AppLovinSdk =
            synchronized(instances) { instances.getOrPut(sdkKey) { AppLovinSdk(settings) } }
    }
}

class AppLovinSdkSettings(context: Context) {
    @Volatile private var verboseLogging = false
    @Volatile private var muted = false
    var testDeviceAdvertisingIds: List<String> = emptyList()

    fun setVerboseLogging(enabled: Boolean) { verboseLogging = enabled }

    /**
     * Neither verbose logging nor muting is read anywhere in the stub.
     */
    fun setMuted(muted: Boolean) { this.muted = muted }
}

class AppLovinAdService internal constructor() {
    fun loadNextAdForZoneId(zoneId: String, listener: AppLovinAdLoadListener?) = postAd(zoneId, listener)
}

/** An ad the SDK hands back on a successful load. */
class AppLovinAd internal constructor()

/** Error code for a rejected (blank) zone id. */
internal const val INVALID_ZONE = -6

/** Answers a load on the main thread: an ad, or [INVALID_ZONE] for a blank zone id. */
internal fun postAd(zoneId: String, listener: AppLovinAdLoadListener?, onAd: (AppLovinAd) -> Unit = {}) {
    Handler(Looper.getMainLooper()).post {
        // Any non-blank zone id loads at once, with no network request, so no-fill and network
        // errors never happen here.
        if (zoneId.isBlank()) {
            listener?.failedToReceiveAd(INVALID_ZONE)
        } else {
            val ad = AppLovinAd()
            onAd(ad)
            listener?.adReceived(ad)
        }
    }
}
