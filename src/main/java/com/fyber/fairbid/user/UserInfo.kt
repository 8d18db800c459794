/*
 * Holds the user id and child flag that the app sets, in volatile fields, so a value written on
 * one thread is seen by reads on any other.
 */
package com.fyber.fairbid.user

/** What the app tells the SDK about its user. */
object UserInfo {
    @Volatile
    private var userId: String? = null

    @Volatile
    private var child = false

    @JvmStatic
    fun setUserId(userId: String?) {
        this.userId = userId
    }

    @JvmStatic
    fun getRawUserId(): String? = userId

    @JvmStatic
    fun setIsChild(isChild: Boolean) {
        child = isChild
    }

    @JvmStatic
    fun isChild(): Boolean = child
}
