/*
 * Only hands out the storage it was built with and exposes its clock.
 */
package com.fyber.fairbid.sdk.session

import com.fyber.fairbid.internal.Utils

/** The user's sessions. */
class UserSessionManager(private val storage: UserSessionStorage, val clock: Utils.Clock) {
    fun getStorage(): UserSessionStorage = storage
}
