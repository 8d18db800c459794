/*
 * Holds one myTarget interstitial for a slot and lets it be shown at most once. Availability only
 * records whether show has run, and a repeat show sends NOT_READY on the AdDisplay instead of
 * calling the SDK again.
 */
package mediation.adapters

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.my.target.ads.InterstitialAd

/** A myTarget interstitial for one slot; it can be shown once. */
class MyTargetCachedInterstitialAd(slotId: Int, context: Context, val adDisplay: AdDisplay) : CachedAd {
    val interstitial = InterstitialAd(slotId, context)
    private var shown = false

    override fun isAvailable(): Boolean = !shown

    override fun show(): AdDisplay {
        Logger.debug("MyTargetCachedInterstitialAd - show() called")
        if (shown) adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY) else {
            // Set before the SDK call, so the ad counts as used even if that call throws.
            shown = true
            interstitial.show()
        }
        return adDisplay
    }
}
