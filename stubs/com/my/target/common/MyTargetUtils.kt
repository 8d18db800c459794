// Stand-in for the myTarget SDK (an ad service that is not available here): only the members that the project calls.
package com.my.target.common

import android.content.Context
import java.util.UUID

object MyTargetUtils {
    private val instanceId by lazy { UUID.randomUUID().toString() }

    /** Device info; holds the "instance_id" of this install (one per process here). */
    fun collectInfo(context: Context): Map<String, String> = mapOf("instance_id" to instanceId)
}
