/*
 * Wraps an IronSource demand-only interstitial instance as a cached ad, where both the
 * availability check and show ask the SDK whether instanceId is ready. On show, an unready ad
 * emits NOT_READY, while a ready one registers itself in the interstitial listener's cachedAds map
 * under instanceId and then asks the SDK to show.
 */
package mediation.adapters

import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.ironsource.mediationsdk.IronSource

class IronSourceCachedInterstitialAd(
  val instanceId: String,
  private val contextReference: ContextReference,
  private val interstitialListener: IronSourceInterstitialListener,
  val metadataProvider: MetadataProvider,
  adDisplay: AdDisplay
) : AbstractCachedAd(instanceId, contextReference, adDisplay) {

  override fun isAvailable(): Boolean =
    IronSource.isISDemandOnlyInterstitialReady(instanceId)

  override fun show(): AdDisplay {
    Logger.debug("IronSourceCachedInterstitialAd - show() called")
    if (!IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
      adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
    } else {
      // Stored under instanceId before the show call, replacing any earlier ad for that instance.
      interstitialListener.cachedAds[instanceId] = this
      IronSource.showISDemandOnlyInterstitial(instanceId)
    }
    // The same adDisplay is returned either way, and the outcome arrives through its event
    // streams.
    return adDisplay
  }

}
