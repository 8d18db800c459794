// Stand-in for the myTarget SDK (an ad service that is not available here): only the members that the project calls.
package com.my.target.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

/** A banner view: reports loaded, and shown once it is on screen; [click] reports a click. */
class MyTargetView(context: Context) : FrameLayout(context) {
    enum class AdSize(val width: Int, val height: Int) { ADSIZE_320x50(320, 50), ADSIZE_728x90(728, 90) }

    interface MyTargetViewListener {
        fun onLoad(view: MyTargetView) {}
        fun onNoAd(error: AdLoadingError, view: MyTargetView) {}
        fun onShow(view: MyTargetView) {}
        fun onClick(view: MyTargetView) {}
    }

    var listener: MyTargetViewListener? = null
    var adSize = AdSize.ADSIZE_320x50
    private var slotId = 0
    private var refreshAd = true
    private var loaded = false

    fun setSlotId(slotId: Int) { this.slotId = slotId }

    /**
     * Only stored here; this view never reloads itself, whatever the flag says.
     */
    fun setRefreshAd(refresh: Boolean) { refreshAd = refresh }

    fun load() {
        Handler(Looper.getMainLooper()).post {
            if (slotId <= 0) listener?.onNoAd(AdLoadingError(1, "Invalid slot id $slotId"), this)
            else { loaded = true; listener?.onLoad(this) }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) listener?.onShow(this)
    }

    /**
     * Not an SDK method; it raises a click whether or not an ad loaded.
     */
    fun click() { listener?.onClick(this) }
}
