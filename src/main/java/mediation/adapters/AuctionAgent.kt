/*
 * Builds and posts one auction request and turns the reply into an auction response. run assembles
 * a JSON body from the request, the placement, the privacy flags, the session and the waterfall's
 * winner. It adds each programmatic adapter's session token and posts the body on the executor. A
 * successful reply completes both the returned future and auctionResponseFuture with the parsed
 * response. An HTTP error fails the returned future and completes auctionResponseFuture with null.
 * toResponse picks the response type from the winner's source.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.http.responses.ResponseHandler
import com.fyber.fairbid.internal.Endpoints
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Runs the placement's auction: posts the request (the waterfall's best price, each programmatic
 * network's bidding token, the exchange data) to the ad unit's auction address and reads the winner.
 * An address that starts with `/` is on the SDK's backend.
 */
class AuctionAgent(
    val mediationRequest: MediationRequest,
    val paidWaterfallInfo: List<NetworkModel>,
    val placement: Placement,
    val adUnit: AdUnit,
    val exchangeData: Map<String, Any>,
    val adapterPool: AdapterPool,
    val executorService: ScheduledExecutorService,
    val clockHelper: Utils.Clock,
    val advertisingIdProvider: AdvertisingIdProvider,
    val analyticsReporter: AnalyticsReporter,
    val enableSecondPricePricing: Boolean,
    val isResponseCacheEnabled: Boolean,
    val logs: PrefixedLogger?,
    val auctionResponseFuture: SettableFuture<in AuctionResponse>
) {
    fun run(
        url: String,
        timeoutSeconds: Int,
        waterfallAuditResult: WaterfallAuditResult,
        disablePmp: Boolean,
        userSessionTracker: UserSessionTracker,
        trackingIdsUtils: TrackingIdsUtils,
        privacyStore: PrivacyStore
    ): SettableFuture<AuctionResponse> {
        // The future handed back, completed by the response handler once the reply or the error
        // arrives.
        val result = SettableFuture.create<AuctionResponse>()
        // Taken before the post, so each response's times span the whole round trip.
        val startedAt = clockHelper.now()
        // The waterfall winner goes into the body and later also supplies the price of a waterfall
        // win.
        val winner = waterfallAuditResult.winner
        // org.json removes a key that is set to null, so without a waterfall winner the body has
        // no waterfall_winner key.
        val body = JSONObject()
            .put("request_id", mediationRequest.requestId)
            .put("placement_id", placement.id)
            .put("ad_type", placement.adType.name.lowercase())
            .put("ad_unit_id", adUnit.id)
            .put("exchange_data", JSONObject(exchangeData))
            .put("second_price", enableSecondPricePricing)
            .put("disable_pmp", disablePmp)
            .put("install_id", trackingIdsUtils.installId)
            .put("session_id", userSessionTracker.currentSession.id)
            .put("gdpr_applies", privacyStore.gdprApplies())
            .put("usp_applies", privacyStore.ccpaApplies())
            .put("waterfall_winner", winner?.let { JSONObject().put("network", it.networkModel.name).put("price", it.cpm) })
            .put("programmatic", JSONArray(programmaticSessions()))
        // A relative url such as /auction is posted to Endpoints.baseUrl followed by that path.
        val address = onBackend(url)
        logs?.debug("posting the auction request to $address")
        HttpClient.createHttpConnectionBuilder(address)
            .withPostBodyProvider(JsonPostBodyProvider(body))
            .withResponseHandler(object : ResponseHandler<JSONObject?> {
                // A blank body parses to null, which onSuccess turns into an empty object and so
                // into no fill.
                override fun parse(body: String) = if (body.isBlank()) null else JSONObject(body)

                override fun onSuccess(statusCode: Int, result: JSONObject?) =
                    complete(toResponse(AuctionRequestResponse(emptyMap(), result ?: JSONObject(), statusCode), startedAt, winner?.cpm))

                // An error completes the shared future with null rather than an exception, so its
                // waiters see no response instead of a failure.
                override fun onError(statusCode: Int, message: String?) {
                    logs?.debug("the auction failed ($statusCode): $message")
                    result.setException(PlacementRequestFailure.NetworkFailure("The auction failed ($statusCode)"))
                    auctionResponseFuture.set(null)
                }

                // Both futures always get the same response object.
                private fun complete(response: AuctionResponse) {
                    result.set(response)
                    auctionResponseFuture.set(response)
                }
            })
            .build()
            .trigger(executorService)
        // withTimeout applies only to the returned future; auctionResponseFuture waits for the
        // reply or the error.
        return result.withTimeout(executorService, timeoutSeconds.toLong(), TimeUnit.SECONDS)
    }

    /** The address, with one that starts with `/` taken as a path on the backend. */
    private fun onBackend(url: String) = if (url.startsWith("/")) Endpoints.baseUrl + url else url

    /**
     * Only models whose adapter is programmatic and yields session info contribute, and the others
     * are skipped without error. Each entry carries the network, the instance, the bidder app id
     * and the token.
     */
    private fun programmaticSessions(): List<JSONObject> = paidWaterfallInfo.mapNotNull { model ->
        val adapter = adapterPool.getAdapter(model.name, true) as? ProgrammaticNetworkAdapter ?: return@mapNotNull null
        adapter.getProgrammaticSessionInfo(model, mediationRequest)?.let {
            JSONObject().put("network", it.networkName).put("instance_id", model.instanceId)
                .put("bidder_app_id", it.bidderAppId).put("token", it.signalData)
        }
    }

    /**
     * The winner of `{"winner": {"source": "waterfall" | "programmatic" | "exchange", "network": "...",
     * "instance_id": "...", "price": 1.0, "markup": "...", "ad": {...}, "headers": {...}, "ttl": 3600,
     * "tracking_urls": {"impression": "...", "click": "...", "completion": "..."}}}`; no winner is no fill.
     */
    private fun toResponse(response: AuctionRequestResponse, startedAt: Long, waterfallPrice: Double?): AuctionResponse {
        // The auction's end time, shared by every response type.
        val endedAt = clockHelper.now()
        // A reply without a winner object, including an empty body, counts as no fill.
        val winner = response.response.optJSONObject("winner") ?: return NoFillResponse(startedAt, endedAt)
        val tracking = winner.optJSONObject("tracking_urls")
        // ttl is in seconds, 3600 by default, and is stored in milliseconds, so 3600 becomes
        // 3,600,000. Each tracking url passes through onBackend, so a path such as /click becomes
        // absolute.
        val fill = AuctionFill(endedAt, winner.optLong("ttl", 3600) * 1000, Utils.createMapFromJsonObject(tracking).mapValues { onBackend(it.value.toString()) })
        // A missing price reads as 0.0.
        val price = winner.optDouble("price", 0.0)
        // A waterfall win keeps the waterfall winner's cpm when there was one, so a sent price of
        // 1.5 stands even if the reply says 1.2. An exchange win falls back to the placement id as
        // its instance id. Any other or missing source is no fill.
        return when (winner.optString("source")) {
            "waterfall" -> WaterfallWinnerResponse(startedAt, endedAt, waterfallPrice ?: price)
            "programmatic" -> PmnResponse(startedAt, endedAt, winner.optString("network"), winner.optString("instance_id"),
                winner.optString("markup"), price, fill)
            "exchange" -> ExchangeResponse(startedAt, endedAt, winner.optString("instance_id", placement.id.toString()),
                winner.optJSONObject("ad") ?: JSONObject(),
                Utils.createMapFromJsonObject(winner.optJSONObject("headers")).mapValues { it.value.toString() }, price, fill)
            else -> NoFillResponse(startedAt, endedAt)
        }
    }
}
