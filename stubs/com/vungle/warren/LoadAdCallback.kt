// Stand-in for the Vungle (Liftoff Monetize) SDK (an ad service that is not available here): only the members that the project calls.
package com.vungle.warren

/** Both methods have empty defaults. */
interface LoadAdCallback {
    fun onAdLoad(placementReferenceId: String) {}
    fun onError(placementReferenceId: String, exception: Throwable) {}
}
