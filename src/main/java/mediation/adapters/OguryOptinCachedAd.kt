/*
 * Cached Ogury opt-in video ad whose SDK object is created lazily, on the first availability check
 * or show.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.ogury.ed.OguryOptinVideoAd

class OguryOptinCachedAd(
  adUnitId: String,
  contextReference: ContextReference,
  adDisplay: AdDisplay
) : AbstractCachedAd(adUnitId, contextReference, adDisplay, true) {
  /**
   * Created on the first read of ad.value from the application context and ad unit id.
   */
  val ad: Lazy<OguryOptinVideoAd> = lazy {
    OguryOptinVideoAd(contextReference.applicationContext, adUnitId)
  }

  override fun isAvailable(): Boolean =
    ad.value.isLoaded

  override fun show(): AdDisplay {
    ad.value.show()
    return adDisplay
  }

}
