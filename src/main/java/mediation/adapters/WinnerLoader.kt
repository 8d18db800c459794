/*
 * Both entry points turn an auction response into a NetworkModel for the placement and hand it to
 * load(). load() fetches through the adapter for that network name and settles a NetworkResult
 * future. A programmatic winner fetches with its markup as a PmnAd, and an exchange winner with a
 * MarketplaceAuctionResponse built from the body and headers; the other of the two stays null.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.MarketplaceAuctionResponse
import com.fyber.fairbid.common.lifecycle.PmnAd
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import java.util.concurrent.ScheduledExecutorService

/** Loads an auction winner's ad through its network's adapter: a programmatic markup, or the exchange's response. */
class WinnerLoader(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationRequest: MediationRequest,
    val adapterPool: AdapterPool,
    val screenUtils: ScreenUtils,
    val fetchResultFactory: FetchResult.Factory,
    val analyticsReporter: AnalyticsReporter,
    val clockHelper: Utils.Clock,
    val executorService: ScheduledExecutorService,
    val isImpressionTimerRequired: Boolean,
    val logs: PrefixedLogger?
) {
    fun loadProgrammaticWinner(response: PmnResponse): SettableFuture<NetworkResult> {
        val model = NetworkModel(response.networkName, response.instanceId, placement.adType, response.price,
            NetworkModel.PROGRAMMATIC, 2, 0, adUnit.id, adUnit.name)
        return load(model, response.price, PmnAd(response.markup), null)
    }

    fun loadExchangeWinner(response: ExchangeResponse): SettableFuture<NetworkResult> {
        // The exchange winner's model is always named after the marketplace network, so the
        // marketplace adapter is the one fetched.
        val model = NetworkModel(Network.FYBERMARKETPLACE.canonicalName, response.instanceId, placement.adType, response.price,
            NetworkModel.PROGRAMMATIC, 2, 0, adUnit.id, adUnit.name)
        return load(model, response.price, null, MarketplaceAuctionResponse(response.body, response.headers))
    }

    private fun load(model: NetworkModel, price: Double, pmnAd: PmnAd?, marketplace: MarketplaceAuctionResponse?): SettableFuture<NetworkResult> {
        val result = SettableFuture.create<NetworkResult>()
        val adapter = adapterPool.getAdapter(model.name, true)
        logs?.debug("loading the winner ${model.name} (${model.instanceId}) at $price")
        // Without an adapter, the future is set at once with a configuration error, and the result
        // carries no price or demand source.
        if (adapter == null) {
            result.set(NetworkResult.Builder(fetchResultFactory.failure(FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                "No adapter for ${model.name}")), model, null, mediationRequest.requestId).build())
            return result
        }
        val options = FetchOptions(model.name, model.adType, model.instanceId, placement, mediationRequest.requestId,
            screenUtils.isTablet, pmnAd = pmnAd, marketplaceAuctionResponse = marketplace)
        // The listener runs on executorService. Success needs a non-null, successful result and no
        // error; otherwise the result's failure is kept, or an UNKNOWN one is made with the
        // error's message.
        adapter.fetch(options).addListener({ fetched, error ->
            val fetchResult = if (fetched != null && error == null && fetched.isSuccess) fetchResultFactory.success()
            else fetchResultFactory.failure(fetched?.fetchFailure ?: FetchFailure(RequestFailure.UNKNOWN, error?.message))
            // Failed or not, the result carries the winning price: a response at 1.5 gives a
            // pricing value and CPM of 1.5, with the adapter's marketing name as the demand
            // source.
            result.set(NetworkResult.Builder(fetchResult, model, adapter, mediationRequest.requestId)
                .setPricingValue(price).setCpm(price).setDemandSource(adapter.marketingName).build())
        }, executorService)
        return result
    }
}
