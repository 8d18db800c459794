// Stand-in for the Vungle (Liftoff Monetize) SDK (an ad service that is not available here): only the members that the project calls.
package com.vungle.warren

/** VERSION_CODE is read by name through reflection (VungleAdapter.onInit needs 60324 or more). */
object BuildConfig {
    const val VERSION_CODE = 61201
}
