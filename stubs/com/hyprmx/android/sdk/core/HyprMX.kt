// Stand-in for the HyprMX SDK (an ad service that is not available here): only the members that the project calls.
package com.hyprmx.android.sdk.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.hyprmx.android.sdk.consent.ConsentStatus

/** The SDK instance; its start entry point is for the project's HyprMX adapter. */
object HyprMX : HyprMXIf {
    private var consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN

    fun getVersion(): String = "6.2.0"

    /** Answers on the main thread: success unless the distributor id or the user id is blank. */
    fun initialize(
        context: Context,
        distributorId: String?,
        userId: String?,
        consentStatus: ConsentStatus,
        listener: HyprMXIf.HyprMXInitializationListener?
    ) {
        this.consentStatus = consentStatus
        // Only empty ids fail here; real HyprMX start-up also contacts its servers and can fail
        // there.
        val ok = !distributorId.isNullOrEmpty() && !userId.isNullOrEmpty()
        Handler(Looper.getMainLooper()).post { listener?.onInitialized(ok) }
    }
}
