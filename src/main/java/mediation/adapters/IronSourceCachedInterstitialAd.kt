package mediation.adapters

import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.ironsource.mediationsdk.IronSource

class IronSourceCachedInterstitialAd(
  val instance: String,
  private val contextReference: ContextReference,
  private val interstitialListener: IronSourceInterstitialListener,
  metadataProvider: IronSourceInterceptor,
  adDisplay: AdDisplay
) : AbstractCachedAd(instance, contextReference, adDisplay) {

  val metadataProvider: MetadataProvider = metadataProvider

  override fun isAvailable(): Boolean =
    IronSource.isISDemandOnlyInterstitialReady(instance)

  override fun show(): AdDisplay {
    Logger.debug("IronSourceCachedInterstitialAd - show() called")
    val displayResult = adDisplay
    // Readiness is checked again at show time; if not ready, NOT_READY goes on the display stream
    // and nothing is shown.
    if (!IronSource.isISDemandOnlyInterstitialReady(instance)) {
      adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
    } else {
      // Stored under instance before the show call, replacing any earlier ad for that instance.
      interstitialListener.cachedAds[instance] = this
      IronSource.showISDemandOnlyInterstitial(instance)
    }
    return displayResult
  }

}
