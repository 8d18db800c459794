// Stand-in for the Ogury banner view (an ad service that is not available here): a plain FrameLayout that reports loaded, and displayed once attached.
package com.ogury.ed

import android.content.Context
import android.widget.FrameLayout

class OguryBannerAdView(context: Context) : FrameLayout(context) {
    @Volatile private var listener: OguryBannerAdListener? = null
    private var adUnit = ""
    private var adSize: OguryBannerAdSize? = null
    private var loaded = false

    fun setAdUnit(adUnit: String) { this.adUnit = adUnit }

    fun setListener(listener: OguryBannerAdListener?) { this.listener = listener }

    fun setAdSize(adSize: OguryBannerAdSize) { this.adSize = adSize }

    fun loadAd() = onMain {
        if (adUnit.isBlank() || adSize == null) listener?.onAdError(OguryError(2008, "The ad unit id or size is missing"))
        else { loaded = true; listener?.onAdLoaded() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) onMain { listener?.run { onAdDisplayed(); onAdImpression() } }
    }

    fun destroy() { listener = null; loaded = false }

    /**
     * Not SDK calls, nor is close; they only raise the listener callbacks.
     */
    fun click() = onMain { listener?.onAdClicked() }

    fun close() = onMain { listener?.onAdClosed() }
}
