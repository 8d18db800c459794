// Stand-in for the ironSource SDK (an ad service that is not available here): only the members that the project calls.
package com.ironsource.sdk.utils

object Logger {
    private var level = 0

    /**
     * Only stores the level; nothing is logged.
     */
    fun enableLogging(level: Int) { this.level = level }
}
