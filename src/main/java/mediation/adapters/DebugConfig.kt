/*
 * Reads the logger's switch on every access rather than caching it.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Logger

/** The SDK's debug switches: whether the debug log is on. */
object DebugConfig {
    val isLoggingEnabled: Boolean get() = Logger.isEnabled()
}
