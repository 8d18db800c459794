/*
 * Holds what a HyprMX initialization needs: the SDK instance, context, distributor and user IDs,
 * an enabled flag and the listener to notify.
 */
package mediation.adapters

import com.fyber.fairbid.internal.ContextReference
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXIf
import java.util.concurrent.atomic.AtomicBoolean

class HyprMxInitParams(
    val hyprMX: HyprMX,
    val contextReference: ContextReference,
    val distributorId: String,
    val userId: String,
    val enabled: Boolean,
    val initListener: HyprMXIf.HyprMXInitializationListener,
) {
    val initialized: AtomicBoolean = AtomicBoolean(false)

    companion object {
        // Shared by every instance, so a consent status set before any params object exists is
        // still read later.
        @JvmField
        var consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
    }
}
