// Stand-in for the Pangle SDK entry point (an ad service that is not available here): only the members that the project calls.
package com.bytedance.sdk.openadsdk.api.init

import android.content.Context
import com.bytedance.sdk.openadsdk.api.PAGAd
import java.util.concurrent.atomic.AtomicInteger

object PAGSdk {
    @Volatile internal var context: Context? = null
    @Volatile internal var config: PAGConfig? = null
    private val tokens = AtomicInteger()

    interface PAGInitCallback {
        fun success()
        fun fail(code: Int, msg: String)
    }

    @JvmStatic fun getSDKVersion(): String = "5.5.0.5"

    /**
     * The token is a plain readable string, "pag-null-N" before init, unlike Pangle's opaque
     * bidding token.
     */
    @JvmStatic fun getBiddingToken(): String = "pag-${config?.appId}-${tokens.incrementAndGet()}"

    @JvmStatic fun init(context: Context, config: PAGConfig, callback: PAGInitCallback) {
        PAGAd.onMain {
            if (config.appId.isNullOrBlank()) callback.fail(4000, "The app id is empty")
            else {
                this.context = context.applicationContext ?: context
                this.config = config
                callback.success()
            }
        }
    }
}
