// Stand-in for the AdColony SDK (an ad service that is not available here): only the members that the project calls.
package com.adcolony.sdk

import android.content.Context
import android.widget.FrameLayout

/** A banner view for one zone; [click] reports a click, [destroy] releases it. */
class AdColonyAdView(context: Context, val zoneId: String, private val listener: AdColonyAdViewListener) :
    FrameLayout(context) {
    fun click() { listener.onClicked(this) }

    /**
     * This only removes child views and returns nothing, unlike AdColony, whose destroy releases
     * the ad and returns a result.
     */
    fun destroy() { removeAllViews() }
}
