// Stand-in for the Mintegral (MBridge) SDK (an ad service that is not available here): only the members that the project calls.
package com.mbridge.msdk.out

class BannerSize(val sizeType: Int, val width: Int, val height: Int)
