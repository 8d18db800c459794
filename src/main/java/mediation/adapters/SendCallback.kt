/*
 * Reschedules a runnable on the shared executor, either at once or after a growing delay that
 * BackoffConfig counts out.
 */
package mediation.adapters

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Runs a placement's auto-request again, at once after a show or after the next backoff delay after a no fill. */
class SendCallback(
    val runnable: Runnable,
    val backoffConfig: BackoffConfig,
    val recurringTaskSender: ScheduledExecutorService
) {
    /** The delays between the retries of a request that had no fill; the last one repeats. */
    class BackoffConfig(private val intervals: LongArray, private val unit: TimeUnit) {
        private var attempt = 0

        /**
         * Each call takes the next interval: intervals of 5, 10 and 30 seconds give 5000, 10000
         * and 30000, then 30000 again; no intervals give 0.
         */
        @Synchronized
        fun nextDelayMillis(): Long = unit.toMillis(intervals.getOrElse(attempt++) { intervals.lastOrNull() ?: 0L })

        @Synchronized
        fun reset() {
            attempt = 0
        }
    }

    /**
     * Volatile, so a stop set on another thread is seen; runs that are already scheduled still
     * happen.
     */
    @Volatile
    var isStopped = false
    val backoff: BackoffConfig get() = backoffConfig

    /** Requests again after the next backoff delay. */
    fun retry() {
        if (!isStopped) recurringTaskSender.schedule(runnable, backoff.nextDelayMillis(), TimeUnit.MILLISECONDS)
    }

    /** Requests again now. */
    fun runNow() {
        if (!isStopped) recurringTaskSender.execute(runnable)
    }
}
