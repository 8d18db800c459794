// Stand-in for the Ogury full-screen ads (an ad service that is not available here): load, show, and close()/click() to drive the callbacks.
package com.ogury.ed

import adscreen.AdScreenActivity
import android.content.Context

abstract class OguryFullscreenAd<L : OguryAdListener> internal constructor(private val context: Context?, private val adUnitId: String, private val adType: String) {
    @Volatile private var listener: L? = null
    @Volatile private var loaded = false

    val isLoaded: Boolean get() = loaded

    fun setListener(listener: L?) { this.listener = listener }

    fun load() = onMain {
        if (adUnitId.isBlank()) listener?.onAdError(OguryError(2008, "The ad unit id is empty"))
        else { loaded = true; listener?.onAdLoaded() }
    }

    fun show() = onMain {
        val l = listener
        if (!loaded) l?.onAdError(OguryError(2001, "No ad is loaded"))
        else {
            loaded = false
            l?.run { onAdDisplayed(); onAdImpression(); onShown(this) }
            AdScreenActivity.open(context, "Ogury", adType, ::click, ::close)
        }
    }

    /**
     * Not SDK methods, nor is close; the ad screen calls them to raise the callbacks.
     */
    fun click() = onMain { listener?.onAdClicked() }

    fun close() = onMain { listener?.onAdClosed() }

    internal open fun onShown(listener: L) {}
}

class OguryInterstitialAd(context: Context?, adUnitId: String) : OguryFullscreenAd<OguryInterstitialAdListener>(context, adUnitId, "Interstitial")

class OguryOptinVideoAd(context: Context?, adUnitId: String) : OguryFullscreenAd<OguryOptinVideoAdListener>(context, adUnitId, "Opt-in video") {
    /**
     * Rewards every shown opt-in video at once, before any close; the SDK rewards a watched video.
     */
    override fun onShown(listener: OguryOptinVideoAdListener) = listener.onAdRewarded()
}
