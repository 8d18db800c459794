package com.fyber.fairbid.http

import android.security.NetworkSecurityPolicy

/** HTTP helpers. */
object FairBidHttpUtils {
    /** Whether the app's network security policy lets clear-text traffic reach the host. */
    @JvmStatic
    fun isCleartextPermitted(host: String): Boolean =
        NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(host)
}
