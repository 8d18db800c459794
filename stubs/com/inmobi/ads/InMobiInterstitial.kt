// Stand-in for the InMobi SDK (an ad service that is not available here): only the members that the project calls.
package com.inmobi.ads

import adscreen.AdScreenActivity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.inmobi.ads.listeners.InterstitialAdEventListener

/**
 * A full-screen ad (interstitial or rewarded). The screen is AdScreenActivity: [show] reports displayed and
 * the impression; [click] reports a click; [close] reports the reward and the dismissal.
 */
class InMobiInterstitial(
    private val context: Context,
    private val placementId: Long,
    private var listener: InterstitialAdEventListener
) {
    private var extras: Map<String, String> = emptyMap()
    private var ready = false
    private var showing = false

    fun setExtras(extras: Map<String, String>) { this.extras = extras }

    fun setListener(listener: InterstitialAdEventListener) { this.listener = listener }

    fun load() = answer(null)

    fun load(markup: ByteArray) = answer(if (markup.isEmpty()) "Empty ad markup" else null)

    private fun answer(error: String?) {
        Handler(Looper.getMainLooper()).post {
            val failure = if (placementId <= 0) "Invalid placement id $placementId" else error
            if (failure != null) listener.onAdLoadFailed(this, InMobiAdRequestStatus(failure))
            else { ready = true; listener.onAdLoadSucceeded(this) }
        }
    }

    fun isReady() = ready

    fun show() {
        if (!ready) return
        ready = false
        showing = true
        listener.onAdDisplayed(this)
        listener.onAdImpression(this)
        AdScreenActivity.open(context, "InMobi", "Full-screen ad", ::click, ::close)
    }

    fun click() { if (showing) listener.onAdClicked(this) }

    fun close() {
        if (!showing) return
        showing = false
        // Called on every close here, with no rewards and for interstitials too; InMobi unlocks
        // rewards only for a rewarded ad the user completes.
        listener.onRewardsUnlocked(this, emptyMap())
        listener.onAdDismissed(this)
    }
}
