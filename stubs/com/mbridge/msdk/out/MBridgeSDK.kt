// Stand-in for the Mintegral (MBridge) SDK (an ad service that is not available here): only the members that the project calls.
package com.mbridge.msdk.out

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Start entry point, for the project's Mintegral adapter. */
object MBridgeSDK {
    interface SDKInitStatusListener {
        fun onInitSuccess()
        fun onInitFail(errorMsg: String)
    }

    /** Answers on the main thread: a failure for a blank app id or app key, else success. */
    @JvmStatic
    fun init(context: Context, appId: String?, appKey: String?, listener: SDKInitStatusListener?) {
        Handler(Looper.getMainLooper()).post {
            if (appId.isNullOrEmpty() || appKey.isNullOrEmpty()) {
                listener?.onInitFail("Empty app id or app key")
            } else {
                listener?.onInitSuccess()
            }
        }
    }
}
