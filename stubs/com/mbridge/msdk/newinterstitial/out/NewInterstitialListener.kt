// Stand-in for the Mintegral (MBridge) SDK (an ad service that is not available here): only the members that the project calls.
package com.mbridge.msdk.newinterstitial.out

/** All methods have empty defaults. */
interface NewInterstitialListener {
    fun onLoadSuccess(unitId: String?) {}
    fun onLoadFail(unitId: String?, message: String?) {}
    fun onAdShow(unitId: String?) {}
    fun onShowFail(unitId: String?, message: String?) {}
    fun onAdClicked(unitId: String?) {}
    fun onAdClose(unitId: String?) {}
}
