// Stand-in for the Verve HyBid SDK (an ad service that is not available here): only the members that the project calls.
package net.pubnative.lite.sdk.models

enum class AdSize(val width: Int, val height: Int) {
    SIZE_320x50(320, 50),
    SIZE_728x90(728, 90)
}
