/*
 * Creates the four-thread scheduled pool on the first getInstance call, thread-safely through
 * lazy, and returns that same pool afterwards.
 */
package com.fyber.fairbid.common.concurrency

import java.util.concurrent.ScheduledThreadPoolExecutor

/** The one background pool that the SDK's components share. */
object ExecutorPool {
    private val pool by lazy { ScheduledThreadPoolExecutor(4) }

    @JvmStatic
    fun getInstance(): ScheduledThreadPoolExecutor = pool
}
