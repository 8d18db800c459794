// Stand-in for the InMobi SDK (an ad service that is not available here): only the members that the project calls.
package com.inmobi.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

/** SDK entry point: init, consent, age restriction, log level, version and bidding token. */
object InMobiSdk {
    const val IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available"

    enum class LogLevel { NONE, DEBUG }

    private var accountId = ""
    private val tokens = AtomicInteger()

    fun getVersion(): String = "10.7.0"

    /**
     * The consent object is ignored here, and only a blank account id fails.
     */
    fun init(context: Context?, accountId: String, consent: JSONObject, listener: SdkInitializationListener) {
        this.accountId = accountId
        Handler(Looper.getMainLooper()).post {
            listener.onInitializationComplete(
                if (accountId.isBlank()) Error("Empty account id") else null
            )
        }
    }

    /** A bidding token made from the account id given to [init] and a counter. */
    fun getToken(): String = "inmobi-$accountId-${tokens.incrementAndGet()}"

    /**
     * Empty here, as are the two setters below; the SDK applies these settings.
     */
    fun setLogLevel(level: LogLevel) {}

    fun setIsAgeRestricted(ageRestricted: Boolean) {}

    fun updateGDPRConsent(consent: JSONObject) {}
}
