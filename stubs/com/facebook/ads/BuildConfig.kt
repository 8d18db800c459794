// Stand-in for the Meta Audience Network SDK (an ad service that is not available here): only the members that the project calls.
package com.facebook.ads

/** Read by reflection for the SDK version. */
object BuildConfig {
    const val VERSION_NAME = "6.16.0"
}
