// Stand-in for the InMobi SDK (an ad service that is not available here): only the members that the project calls.
package com.inmobi.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.inmobi.ads.listeners.BannerAdEventListener

/** A banner view: reports loaded, and an impression once it is on screen; [click] reports a click. */
class InMobiBanner(context: Context, private val placementId: Long) : FrameLayout(context) {
    private var listener: BannerAdEventListener? = null
    private var extras: Map<String, String> = emptyMap()
    private var autoRefresh = true
    private var loaded = false

    fun setExtras(extras: Map<String, String>) { this.extras = extras }

    /**
     * The flag is only stored, and no refresh happens here; an InMobi banner with auto-refresh
     * enabled reloads on its refresh interval.
     */
    fun setEnableAutoRefresh(enabled: Boolean) { autoRefresh = enabled }

    fun setListener(listener: BannerAdEventListener) { this.listener = listener }

    fun load(context: Context) = answer(null)

    fun load(markup: ByteArray) = answer(if (markup.isEmpty()) "Empty ad markup" else null)

    private fun answer(error: String?) {
        Handler(Looper.getMainLooper()).post {
            val failure = if (placementId <= 0) "Invalid placement id $placementId" else error
            if (failure != null) listener?.onAdLoadFailed(this, InMobiAdRequestStatus(failure))
            else { loaded = true; listener?.onAdLoadSucceeded(this) }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) listener?.onAdImpression(this)
    }

    fun click() { listener?.onAdClicked(this) }
}
