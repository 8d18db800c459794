// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @Volatile private var config = RequestConfiguration.Builder().build()
    @Volatile var appMuted = false
        private set
    @Volatile var appVolume = 1.0f
        private set

    /** Answers on the main thread. */
    @JvmStatic fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        mainHandler.post { listener.onInitializationComplete(InitializationStatus()) }
    }

    /**
     * Does nothing here; the Google Mobile Ads SDK keeps mediation adapters from starting when
     * this is called before initialize.
     */
    @JvmStatic fun disableMediationAdapterInitialization(context: Context) {}

    @JvmStatic fun getVersion() = VersionInfo(23, 6, 0)

    @JvmStatic fun setAppMuted(muted: Boolean) { appMuted = muted }

    @JvmStatic fun setAppVolume(volume: Float) { appVolume = volume }

    @JvmStatic fun getRequestConfiguration(): RequestConfiguration = config

    @JvmStatic fun setRequestConfiguration(configuration: RequestConfiguration) { config = configuration }
}
