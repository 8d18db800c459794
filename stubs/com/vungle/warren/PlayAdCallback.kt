// Stand-in for the Vungle (Liftoff Monetize) SDK (an ad service that is not available here): only the members that the project calls.
package com.vungle.warren

/** All methods have empty defaults. */
interface PlayAdCallback {
    fun onAdStart(placementReferenceId: String) {}
    fun onAdViewed(placementReferenceId: String) {}
    fun onAdClick(placementReferenceId: String) {}
    fun onAdRewarded(placementReferenceId: String) {}
    fun onAdEnd(placementReferenceId: String) {}
    fun onError(placementReferenceId: String, exception: Throwable) {}
}
