// Stand-in for the Vungle (Liftoff Monetize) SDK (an ad service that is not available here): only the members that the project calls.
package com.vungle.warren

class AdConfig {
    enum class AdSize { BANNER, BANNER_LEADERBOARD }

    private var muted = false

    fun setMuted(muted: Boolean) { this.muted = muted }
}
