// Stand-in for the Vungle (Liftoff Monetize) SDK (an ad service that is not available here): only the members that the project calls.
package com.vungle.warren

import android.content.Context
import android.widget.FrameLayout

/** A loaded banner's view: it reports start and view once attached to a window, [click] a click, [destroyAd] the end. */
class VungleBanner(context: Context, private val placementId: String, private var callback: PlayAdCallback?) : FrameLayout(context) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        callback?.onAdStart(placementId)
        callback?.onAdViewed(placementId)
    }

    fun click() { callback?.onAdClick(placementId) }

    fun destroyAd() {
        callback?.onAdEnd(placementId)
        callback = null
    }
}
