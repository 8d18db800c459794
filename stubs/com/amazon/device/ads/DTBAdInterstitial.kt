// Stand-in for the Amazon APS SDK (an ad service that is not available here): only the members that the project calls.
package com.amazon.device.ads

import adscreen.AdScreenActivity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * A full-screen ad for one bid; every event reaches the listener on the main thread. fetchAd reports
 * loaded, or failed for blank bid info; show raises open and impression, then click() and close()
 * drive the rest (close completes the video first).
 */
class DTBAdInterstitial(context: Context, private val listener: DTBAdInterstitialListener) {
    private val main = Handler(Looper.getMainLooper())
    private val view = View(context)
    @Volatile private var loaded = false
    @Volatile private var showing = false

    fun fetchAd(bidInfo: String) {
        main.post {
            // Any non-blank bid info counts as loaded, with no fetch, whereas the APS SDK loads
            // the creative the bid names and can still fail.
            loaded = bidInfo.isNotBlank()
            if (loaded) listener.onAdLoaded(view) else listener.onAdFailed(view)
        }
    }

    fun show() {
        main.post {
            if (loaded) {
                loaded = false
                showing = true
                listener.onAdOpen(view)
                listener.onImpressionFired(view)
                AdScreenActivity.open(view.context, "Amazon", "Full-screen ad", ::click, ::close)
            }
        }
    }

    fun click() {
        main.post { if (showing) listener.onAdClicked(view) }
    }

    fun close() {
        main.post {
            if (showing) {
                showing = false
                // Video completed is raised on every close, for any ad.
                listener.onVideoCompleted(view)
                listener.onAdClosed(view)
            }
        }
    }
}
