// Stand-in for the Chartboost SDK (an ad service that is not available here): only the members that the project calls.
package com.chartboost.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.ChartboostError
import com.chartboost.sdk.privacy.model.DataUseConsent
import java.util.concurrent.ConcurrentHashMap

enum class LoggingLevel { ALL, NONE }

object Chartboost {
    /** Consents by privacy standard (e.g. "us_privacy"). */
    private val consents = ConcurrentHashMap<String, DataUseConsent>()
    @Volatile private var loggingLevel = LoggingLevel.NONE
    /** The context that the SDK was started with: its ads' screens open from it. */
    @Volatile internal var context: Context? = null
        private set

    fun getSDKVersion(): String = "9.3.0"

    /** Answers on the main thread: success, or an error for a blank app id or signature. */
    fun startWithAppId(context: Context, appId: String, appSignature: String, onStarted: StartCallback) {
        this.context = context
        Handler(Looper.getMainLooper()).post {
            // Any non-blank pair succeeds with no server check, unlike Chartboost, which verifies
            // the credentials.
            onStarted.onStartCompleted(
                if (appId.isBlank() || appSignature.isBlank())
                    ChartboostError(ChartboostError.Code.INVALID_CREDENTIALS, "App id or signature is blank")
                else null
            )
        }
    }

    fun addDataUseConsent(context: Context, consent: DataUseConsent) { consents[consent.privacyStandard] = consent }

    fun clearDataUseConsent(context: Context, privacyStandard: String) { consents.remove(privacyStandard) }

    fun setLoggingLevel(level: LoggingLevel) { loggingLevel = level }
}
