// Stand-in for the AdColony SDK (an ad service that is not available here): only the members that the project calls.
package com.adcolony.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Start and banner request entry points, for the project's AdColony adapter. */
object AdColony {
    fun interface ConfigureListener {
        fun onConfigured(success: Boolean)
    }

    private var appContext: Context? = null

    @JvmStatic
    fun getSDKVersion(): String = "4.8.0"

    /** Answers on the main thread: success unless the app id is blank. */
    @JvmStatic
    fun configure(context: Context, appId: String?, listener: ConfigureListener?) {
        val ok = !appId.isNullOrEmpty()
        // No app id or network check is made: any non-empty app id counts as configured.
        if (ok) appContext = context.applicationContext ?: context
        Handler(Looper.getMainLooper()).post { listener?.onConfigured(ok) }
    }

    /** Answers on the main thread with a banner view, or not filled for a blank zone id or before configure. */
    @JvmStatic
    fun requestAdView(zoneId: String?, listener: AdColonyAdViewListener) {
        Handler(Looper.getMainLooper()).post {
            val context = appContext
            if (zoneId.isNullOrEmpty() || context == null) {
                listener.onRequestNotFilled(zoneId.orEmpty())
            } else {
                listener.onRequestFilled(AdColonyAdView(context, zoneId, listener))
            }
        }
    }
}
