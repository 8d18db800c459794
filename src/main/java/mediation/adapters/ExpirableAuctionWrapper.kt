/*
 * Turns an Expirable's deadline into a timed future and tells listeners whether the deadline
 * passed or the wait ended some other way. The constructor computes the time left and arms a
 * timeout on a new future. It then sends that future's completion to handleExpiration on the
 * scheduled executor. Listeners that register before completion wait in pendingListeners, and
 * whenExpired answers later ones at once from the finished future. Both methods are synchronized,
 * so a listener is either queued before the list is drained or finds the future already done.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class ExpirableAuctionWrapper(
    val expirable: Expirable,
    val clockHelper: Utils.Clock,
    executorService: ScheduledExecutorService,
) {
    val pendingListeners: ArrayList<ExpirationListener>
    val expirationFuture: SettableFuture<Void>

    interface ExpirationListener {
        fun onExpired()
        fun onCanceled()
    }

    init {
        pendingListeners = ArrayList()

        val expirationFuture = SettableFuture.create<Void>()
        // This is the delay in milliseconds: expiresAt 10_000 and now 4_000 give a 6_000 ms
        // timeout.
        val remainingTime = expirable.expiresAt() - clockHelper.now()

        val timedFuture = expirationFuture.withTimeout(
            executorService,
            remainingTime,
            TimeUnit.MILLISECONDS
        )
        timedFuture.onComplete(
            executorService
        ) { _, throwable -> handleExpiration(throwable) }
        // The field holds the timed future, so isDone and get in whenExpired reflect the timeout.
        this.expirationFuture = timedFuture
    }

    @Synchronized
    private fun handleExpiration(throwable: Throwable?) {
        // A timeout outcome means the deadline passed, and any other completion is handled as a
        // cancel.
        val expiredHappened = throwable.isTimeout()
        if (expiredHappened) {
            Logger.debug(
                "ExpirableObjectWrapper - ${expirable.label()} - Expiration reached - started at ${TimeFormatter.format(expirable.startedAt())} for ${TimeFormatter.format(expirable.duration())}"
            )
        } else {
            val timeLeft = expirable.expiresAt() - System.currentTimeMillis()
            Logger.debug(
                "ExpirableObjectWrapper - ${expirable.label()} - Canceling the expiration - " +
                        "started at ${TimeFormatter.format(expirable.startedAt())} for ${TimeFormatter.format(expirable.duration())}, " +
                        "remaining time ${TimeFormatter.format(timeLeft)} "
            )
        }

        // Listeners are copied and the pending list cleared before notifying them
        val listeners = pendingListeners.toList()
        pendingListeners.clear()
        for (listener in listeners) {
            if (expiredHappened) {
                listener.onExpired()
            } else {
                listener.onCanceled()
            }
        }
    }

    @Synchronized
    fun whenExpired(listener: ExpirationListener) {
        if (expirationFuture.isDone) {
            runCatching {
                // A normal result means the wait ended without a timeout, so the listener gets
                // onCanceled.
                expirationFuture.get()
                listener.onCanceled()
            }.exceptionOrNull()?.let {
                if (it.isTimeout()) {
                    listener.onExpired()
                } else {
                    listener.onCanceled()
                }
            }
        } else {
            pendingListeners.add(listener)
        }
    }
}
