// Stand-in for the ironSource SDK (an ad service that is not available here): only the members that the project calls.
package com.ironsource.mediationsdk.utils

object IronSourceUtils {
    /**
     * A fixed string here, not the SDK's own version.
     */
    fun getSDKVersion(): String = "7.9.0"
}
