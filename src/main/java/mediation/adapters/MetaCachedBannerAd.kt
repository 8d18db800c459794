/*
 * Holds a loaded Meta banner view. show sends it, wrapped in a ViewBannerWrapper, as the display
 * result and returns the AdDisplay; availability is always reported as true.
 */
package mediation.adapters

import com.facebook.ads.AdView
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd

/** A loaded Meta banner, shown by handing its view to the requester. */
class MetaCachedBannerAd(val adView: AdView, val adDisplay: AdDisplay) : CachedAd {
    override fun isAvailable(): Boolean = true

    override fun show(): AdDisplay {
        Logger.debug("MetaCachedBannerAd - show() called")
        adDisplay.displayEventStream.sendEvent(DisplayResult(ViewBannerWrapper(adView)))
        return adDisplay
    }
}
