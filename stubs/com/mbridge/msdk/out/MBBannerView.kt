// Stand-in for the Mintegral (MBridge) SDK (an ad service that is not available here): only the members that the project calls.
package com.mbridge.msdk.out

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

/**
 * A banner view. It reports loaded (or failed, for a blank unit id), an impression once it is
 * attached to a window after loading, and a click through [click].
 */
class MBBannerView(context: Context) : FrameLayout(context) {
    private var unitId: String? = null
    private var size: BannerSize? = null
    private var listener: BannerAdListener? = null
    private var loaded = false

    fun load(unitId: String?, size: BannerSize, listener: BannerAdListener?) {
        this.unitId = unitId
        this.size = size
        this.listener = listener
        Handler(Looper.getMainLooper()).post {
            if (unitId.isNullOrEmpty()) {
                listener?.onLoadFailed(unitId, "Empty unit id")
            } else {
                loaded = true
                listener?.onLoadSuccess(unitId)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) listener?.onLogImpression(unitId)
    }

    /**
     * Not an SDK method; it raises a click even when no load has succeeded.
     */
    fun click() { listener?.onClick(unitId) }
}
