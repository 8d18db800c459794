// Stand-in for the Mintegral (MBridge) SDK (an ad service that is not available here): only the members that the project calls.
package com.mbridge.msdk.newinterstitial.out

import adscreen.AdScreenActivity
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * An interstitial for one unit id. The screen is AdScreenActivity: [show] reports the show, [click] and
 * [close] report a click and the close.
 */
open class MBNewInterstitialHandler(private val context: Context?, private val placementId: String?, private val unitId: String?) {
    private var listener: NewInterstitialListener? = null
    private var muted = false
    var isReady = false
        private set

    fun setInterstitialVideoListener(listener: NewInterstitialListener?) { this.listener = listener }

    /**
     * The flag is only stored here; no video plays, so muting changes nothing.
     */
    fun playVideoMute(muted: Boolean) { this.muted = muted }

    /** Loads for the unit id; a blank one fails. */
    fun load() = answer(unitId, "unit id")

    protected fun answer(key: String?, what: String) {
        Handler(Looper.getMainLooper()).post {
            if (key.isNullOrEmpty()) {
                listener?.onLoadFail(unitId, "Empty $what")
            } else {
                isReady = true
                listener?.onLoadSuccess(unitId)
            }
        }
    }

    fun show() {
        if (!isReady) {
            listener?.onShowFail(unitId, "No ad loaded")
            return
        }
        isReady = false
        listener?.onAdShow(unitId)
        AdScreenActivity.open(context, "Mintegral", "Interstitial", ::click, ::close)
    }

    /**
     * Not SDK calls, nor is close; the ad screen uses them to raise the listener callbacks.
     */
    fun click() { listener?.onAdClicked(unitId) }

    fun close() { listener?.onAdClose(unitId) }
}
