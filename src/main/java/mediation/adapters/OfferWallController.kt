package mediation.adapters

import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyListener
import com.fyber.fairbid.internal.ContextReference
import java.util.concurrent.atomic.AtomicReference

class OfferWallController {
  private val contextReference: ContextReference by lazy { ContextReference() }
  private val offerWallListener = AtomicReference<OfferWallListener?>()
  private val virtualCurrencyListener = AtomicReference<VirtualCurrencyListener?>()

  private val offerWallDelegate by lazy {
    OfferWallListenerHolder(offerWallListener)
  }

  companion object {
    /**
     * One shared controller, built on first access; Kotlin's default lazy lock gives concurrent
     * first callers the same object.
     */
    val instance: OfferWallController by lazy {
      OfferWallController()
    }
  }

}
