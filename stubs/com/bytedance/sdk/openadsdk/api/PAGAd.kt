// Stand-in for the Pangle SDK (an ad service that is not available here): the parts shared by its ads, requests and listeners.
package com.bytedance.sdk.openadsdk.api

import adscreen.AdScreenActivity
import android.app.Activity
import android.os.Handler
import android.os.Looper

open class PAGRequest {
    internal var adString: String? = null

    fun setAdString(adString: String?) { this.adString = adString }
}

interface PAGLoadListener<T> {
    fun onAdLoaded(ad: T)
    fun onError(code: Int, message: String)
}

interface PAGAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
}

/** A loaded ad: the display callbacks go to its interaction listener; click() and close() let a test drive them. */
abstract class PAGAd<L : PAGAdInteractionListener> internal constructor() {
    @Volatile protected var listener: L? = null

    fun setAdInteractionListener(listener: L?) { this.listener = listener }

    fun click() = onMain { listener?.onAdClicked() }

    fun close() = onMain { listener?.onAdDismissed() }

    internal fun shown() = onMain { listener?.let { it.onAdShowed(); onShown(it) } }

    /** A full-screen show: shown, in the ad screen opened from [activity]. */
    internal fun shown(activity: Activity, adType: String) = shown().also { AdScreenActivity.open(activity, "Pangle", adType, ::click, ::close) }

    internal open fun onShown(listener: L) {}

    internal companion object {
        fun onMain(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post { block() }
        }

        /** Answers through the listener: an error for a blank slot id, otherwise the ad built by [make]. */
        fun <T> load(slotId: String, listener: PAGLoadListener<T>, make: () -> T?) = onMain {
            // Loading makes no request. It fails only for a blank slot id, or when make gives
            // null, as the ad types do before init, so there is never a no-fill.
            val ad = if (slotId.isBlank()) null else make()
            if (ad == null) listener.onError(40006, "Invalid slot id or the SDK is not initialised")
            else listener.onAdLoaded(ad)
        }
    }
}
