// Stand-in for the Mintegral (MBridge) SDK (an ad service that is not available here): only the members that the project calls.
package com.mbridge.msdk.out

/** The SDK's version, for the project's Mintegral adapter. */
object MBConfiguration {
    const val SDK_VERSION = "16.4.61"
}
