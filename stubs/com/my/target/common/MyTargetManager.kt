// Stand-in for the myTarget SDK (an ad service that is not available here): only the members that the project calls.
package com.my.target.common

import android.content.Context
import java.util.concurrent.atomic.AtomicInteger

object MyTargetManager {
    private val tokens = AtomicInteger()

    @Volatile
    private var sdkConfig = MyTargetConfig.Builder().build()

    @Volatile
    private var debugMode = false

    /**
     * Only stores the flag; nothing here logs.
     */
    fun setDebugMode(enabled: Boolean) { debugMode = enabled }

    fun getSdkConfig(): MyTargetConfig = sdkConfig

    fun setSdkConfig(config: MyTargetConfig) { sdkConfig = config }

    /** A bidding token made from the app's package name and a counter. */
    fun getBidderToken(context: Context): String = "mytarget-${context.packageName}-${tokens.incrementAndGet()}"
}
