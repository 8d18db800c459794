// Stand-in for the Mintegral (MBridge) SDK (an ad service that is not available here): only the members that the project calls.
package com.mbridge.msdk.out

/** All methods have empty defaults. */
interface BannerAdListener {
    fun onLoadSuccess(unitId: String?) {}
    fun onLoadFailed(unitId: String?, message: String?) {}
    fun onLogImpression(unitId: String?) {}
    fun onClick(unitId: String?) {}
}
