/*
 * Describes timed data. expiresAt is derived, so implementers supply only the start, the duration
 * and the label.
 */
package mediation.adapters

/** Data with a lifetime, such as an auction's fill: when it started, how long it lasts, and its tracking addresses. */
interface Expirable {
    fun startedAt(): Long
    fun duration(): Long
    fun expiresAt(): Long = startedAt() + duration()
    fun label(): String
    fun trackingUrls(): Map<String, String> = emptyMap()

    /** A fill that lasts the default lifetime from its start. */
    data class Timed(val startedAtMs: Long, val durationMs: Long = DEFAULT_DURATION_MS) : Expirable {
        override fun startedAt() = startedAtMs
        override fun duration() = durationMs
        override fun label() = "Fill"
    }

    companion object {
        /**
         * One hour, or 3,600,000 ms: a Timed fill started at 1000 expires at 3,601,000.
         */
        const val DEFAULT_DURATION_MS = 60 * 60 * 1000L
    }
}
