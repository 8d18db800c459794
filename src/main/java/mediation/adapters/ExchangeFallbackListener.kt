/*
 * Builds a programmatic network model for the marketplace from the exchange response and the
 * request's ad unit, then reports the fallback under the "exchange" label.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.display.NetworkModel

/** Reports the exchange fallback, with its reason, before the exchange's fill is loaded. */
class ExchangeFallbackListener(
    private val request: PlacementRequest,
    private val reason: FallbackReason
) : (ExchangeResponse) -> Unit {
    /**
     * Matches the type of FallbackAgent.loadFallback's before-load action and takes the winning
     * exchange response.
     */
    override fun invoke(response: ExchangeResponse) {
        val model = NetworkModel(Network.FYBERMARKETPLACE.canonicalName, response.instanceId, request.placement.adType,
            response.price, NetworkModel.PROGRAMMATIC, 2, 0, request.adUnit.id, request.adUnit.name)
        request.analyticsReporter.reportFallback(model, request.adUnit, request.mediationRequest, reason, "exchange")
    }
}
