/*
 * Hands out one expiry wrapper per fill, built on the first request with the manager's clock and
 * executor.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService

/** Starts the expiry timer of each auction fill and keeps it, by the fill, so that a show can cancel it. */
class ExpirationManager(private val clock: Utils.Clock, private val executor: ScheduledExecutorService) {
    val expirableWrappers: MutableMap<Expirable, ExpirableAuctionWrapper> = ConcurrentHashMap()

    /**
     * Keys use the fill's equality. Timed is a data class, so two fills with equal start and
     * duration share a wrapper.
     */
    fun wrap(expirable: Expirable): ExpirableAuctionWrapper? =
        expirableWrappers.getOrPut(expirable) { ExpirableAuctionWrapper(expirable, clock, executor) }
}
