// Stand-in for the Meta Audience Network SDK (an ad service that is not available here): only the members that the project calls.
package com.facebook.ads

import android.content.Context

object AudienceNetworkAds {
    @Volatile
    private var initialized = false

    fun initialize(context: Context?) { initialized = true }
}
