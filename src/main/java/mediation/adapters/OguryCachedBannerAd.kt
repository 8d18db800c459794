/*
 * Holds one Ogury banner whose view is created lazily from the application context. It counts as
 * available once that view exists. show wraps the view as a 320x50 banner whose destroy callback
 * destroys the Ogury view.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.ogury.ed.OguryBannerAdView

/** A 320x50 Ogury banner: its view is made on first use, loaded by the adapter and shown through its AdDisplay. */
class OguryCachedBannerAd(
    adUnitId: String,
    contextReference: ContextReference,
    adDisplay: AdDisplay
) : AbstractCachedAd(adUnitId, contextReference, adDisplay) {
    val ad: Lazy<OguryBannerAdView> = lazy { OguryBannerAdView(contextReference.applicationContext) }

    /**
     * Only true after something has read ad.value, so a fresh instance reports unavailable.
     */
    override fun isAvailable(): Boolean = ad.isInitialized()

    override fun show(): AdDisplay = adDisplay.apply {
        // Reading ad.value here creates the view if nothing has yet.
        displayEventStream.sendEvent(DisplayResult(ViewBannerWrapper(ad.value, 320, 50) { ad.value.destroy() }))
    }
}
