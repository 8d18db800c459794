// Stand-in for the Vungle (Liftoff Monetize) SDK (an ad service that is not available here): only the members that the project calls.
package com.vungle.warren

/** VERSION_CODE and VERSION_NAME are read by name through reflection (VungleAdapter.onInit needs 60324 or more; VungleConstants.MARKETING_VERSION). */
object BuildConfig {
    const val VERSION_CODE = 61201
    const val VERSION_NAME = "6.12.1"
}
