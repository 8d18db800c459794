// Stand-in for the Vungle (Liftoff Monetize) SDK (an ad service that is not available here): only the members that the project calls.
package com.vungle.warren

class VungleSettings private constructor(val androidIdOptOut: Boolean) {
    class Builder {
        private var optOut = false

        fun setAndroidIdOptOut(optOut: Boolean) = apply { this.optOut = optOut }

        fun build() = VungleSettings(optOut)
    }
}
