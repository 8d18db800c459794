/*
 * Holds an AdColony banner view until it is shown. The ad is available only while the view is set.
 * show sends either NOT_READY or the view, wrapped with a callback that destroys it, on the
 * display stream.
 */
package mediation.adapters

import com.adcolony.sdk.AdColonyAdView
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.CachedAd

/** An AdColony banner: the view that AdColonyBannerListener keeps once filled, shown through the AdDisplay. */
class AdColonyCachedBannerAd(val adDisplay: AdDisplay) : CachedAd {
    var adView: AdColonyAdView? = null

    override fun isAvailable(): Boolean = adView != null

    override fun show(): AdDisplay {
        val view = adView
        adDisplay.displayEventStream.sendEvent(if (view == null) DisplayResult.NOT_READY else DisplayResult(ViewBannerWrapper(view) { view.destroy() }))
        return adDisplay
    }
}
