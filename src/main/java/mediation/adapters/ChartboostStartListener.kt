/*
 * Turns the SDK's start answer into the adapter's started flag.
 */
package mediation.adapters

import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.ChartboostError
import com.fyber.fairbid.internal.Logger

/** Marks the Chartboost adapter started, or not, when the SDK's start answers. */
internal class ChartboostStartListener(private val adapter: ChartboostAdapter) : StartCallback {
    override fun onStartCompleted(error: ChartboostError?) {
        if (error != null) {
            Logger.error("ChartboostAdapter - the SDK failed to start: ${error.code} ${error.message}")
        }
        // The flag is true only for a null error; an error is logged first, and then the flag
        // becomes false.
        adapter.adapterStarted.set(error == null)
    }
}
