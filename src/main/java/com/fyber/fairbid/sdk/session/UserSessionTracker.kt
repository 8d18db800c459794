package com.fyber.fairbid.sdk.session

import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Tracks the user's sessions. */
class UserSessionTracker(
    val executor: ScheduledThreadPoolExecutor,
    val clock: Utils.a_2,
    val userSessionManager: UserSessionManager,
    val userSessionStorage: UserSessionStorage
)
