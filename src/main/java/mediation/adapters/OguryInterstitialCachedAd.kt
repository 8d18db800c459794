/*
 * Wraps an Ogury interstitial that is created lazily from the application context and the unit id.
 * The first call to isAvailable() or show() creates it.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.ogury.ed.OguryInterstitialAd

class OguryInterstitialCachedAd(
    adUnitId: String,
    contextReference: ContextReference,
    adDisplay: AdDisplay
) : AbstractCachedAd(adUnitId, contextReference, adDisplay) {

    val lazyAd = lazy {
        OguryInterstitialAd(contextReference.applicationContext, adUnitId)
    }

    override fun isAvailable(): Boolean =
        lazyAd.value.isLoaded

    /**
     * Returns adDisplay whether or not the ad was loaded; show() is called on the Ogury object
     * either way.
     */
    override fun show(): AdDisplay = adDisplay.apply {
        lazyAd.value.show()
    }
}
