/*
 * Debug logger that prefixes each message with the thread name, a descriptor and the identity hash
 * of a given object, then passes the text through formatLog. Messages are built inside lambdas
 * given to Logger.debug.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Logger
import java.util.Locale

class PrefixedLogger(
    private val loggerDescriptor: String,
    objectLogger: Any,
    private val formatLog: (String) -> String
) {

    companion object {

        private fun PrefixedLogger.buildMessage(message: String): String = "${Thread.currentThread().name}: $loggerDescriptor ($identityHash) - ${formatLog(message)}"

        /**
         * formatter must not be null, or the !! throws when the message is built. Locale.ENGLISH
         * keeps number formatting the same on every device.
         */
        private fun PrefixedLogger.buildFormattedMessage(
            formatter: String?,
            vararg args: Any
        ): String = "${Thread.currentThread().name}: $loggerDescriptor ($identityHash) - ${
            formatLog(formatter!!.format(Locale.ENGLISH, *args))
        }"
    }

    /**
     * Hex of the identity hash, computed once, so loggers for the same object show the same id.
     */
    private val identityHash: String = Integer.toHexString(System.identityHashCode(objectLogger))

    fun debug(message: String) {
        Logger.debug { buildMessage(message) }
    }

    fun debug(formatter: String?, vararg args: Any) {
        Logger.debug { buildFormattedMessage(formatter, *args) }
    }
}
