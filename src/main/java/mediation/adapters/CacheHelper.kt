/*
 * The timestamps map is concurrent, so any thread can record or read a close time.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ConcurrentHashMap

/** Mediation statistics kept in memory: when each placement's last full-screen ad closed. */
class CacheHelper(val clock: Utils.Clock) {
    val adCloseTimestamps: MutableMap<Int, Long> = ConcurrentHashMap()
}
