// Stand-in for the myTarget SDK (an ad service that is not available here): only the members that the project calls.
package com.my.target.ads

import adscreen.AdScreenActivity
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Shared part of the full-screen ads. The screen is AdScreenActivity: [show] reports the display; [click]
 * reports a click; [dismiss] reports the closing (after the reward, for a rewarded ad).
 */
abstract class BaseInterstitialAd internal constructor(private val slotId: Int, private val context: Context) {
    private var ready = false
    private var showing = false

    fun load() = answer(null)

    fun loadFromBid(bid: String?) = answer(if (bid.isNullOrEmpty()) "Empty bid" else null)

    private fun answer(error: String?) {
        Handler(Looper.getMainLooper()).post {
            val failure = if (slotId <= 0) "Invalid slot id $slotId" else error
            if (failure != null) onNoAd(AdLoadingError(1, failure)) else { ready = true; onLoad() }
        }
    }

    fun show() {
        if (!ready) return
        ready = false
        showing = true
        onDisplay()
        AdScreenActivity.open(context, "myTarget", javaClass.simpleName.removeSuffix("Ad"), ::click, ::dismiss)
    }

    /**
     * Not an SDK method; it acts only while an ad is showing.
     */
    fun click() { if (showing) onClick() }

    fun dismiss() {
        if (!showing) return
        showing = false
        onDismiss()
    }

    internal abstract fun onLoad()
    internal abstract fun onNoAd(error: AdLoadingError)
    internal abstract fun onDisplay()
    internal abstract fun onClick()
    internal abstract fun onDismiss()
}
