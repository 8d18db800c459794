/*
 * Creates exactly one session when constructed, with a random id and the clock's current time.
 * That session keeps a separate impression counter per ad type.
 */
package com.fyber.fairbid.sdk.session

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Utils
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

/** Tracks the user's current session: its id, start, and impressions by ad type. */
class UserSessionTracker(
    val executor: ScheduledThreadPoolExecutor,
    val clock: Utils.Clock,
    val userSessionManager: UserSessionManager,
    val userSessionStorage: UserSessionStorage
) {
    class Session(val id: String, val startedAt: Long) {
        /**
         * Counters are created on first use. getOrPut on a ConcurrentHashMap keeps only one
         * AtomicInteger per ad type even under a race, and incrementAndGet makes concurrent adds
         * all count.
         */
        private val impressions = ConcurrentHashMap<Constants.AdType, AtomicInteger>()

        /**
         * An ad type never counted gives 0.
         */
        fun impressionsFor(adType: Constants.AdType): Int = impressions[adType]?.get() ?: 0

        fun addImpression(adType: Constants.AdType) {
            impressions.getOrPut(adType) { AtomicInteger() }.incrementAndGet()
        }
    }

    val currentSession = Session(UUID.randomUUID().toString(), clock.now())
}
