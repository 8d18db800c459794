/*
 * Wraps a shared atomic reference to a possibly null offer wall listener.
 */
package mediation.adapters

import com.fyber.fairbid.ads.offerwall.OfferWallListener

import java.util.concurrent.atomic.AtomicReference

class OfferWallListenerHolder(
        val listenerRef: AtomicReference<OfferWallListener?>
)
