// Stand-in for the Meta Audience Network SDK (an ad service that is not available here): only the members that the project calls.
package com.facebook.ads

enum class AdSize(val width: Int, val height: Int) {
    BANNER_HEIGHT_50(-1, 50),
    BANNER_HEIGHT_90(-1, 90),
    RECTANGLE_HEIGHT_250(-1, 250)
}
