// Stand-in for the ironSource SDK (an ad service that is not available here): only the members that the project calls.
package com.ironsource.mediationsdk.logger

/** Log level control, reached as IronSourceLoggerManager.getLogger(). */
object IronSourceLoggerManager {
    private val levels = mutableMapOf<String, Int>()

    fun getLogger(): IronSourceLoggerManager = this

    /**
     * Only records the level; nothing here logs.
     */
    fun setLoggerDebugLevel(loggerName: String, level: Int) { levels[loggerName] = level }
}
