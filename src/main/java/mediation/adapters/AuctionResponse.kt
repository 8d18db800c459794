/*
 * Models each way an auction request can end, and every outcome carries the request's start and
 * end times. Callers ask any outcome for its bid and its expirable fill instead of switching on
 * the type. Both default to null; the winning outcomes give a Bid with their price, and only the
 * network and exchange wins give a fill with a lifetime and tracking addresses.
 */
package mediation.adapters

import org.json.JSONObject

/** The auction's outcome, with the times of its request. */
sealed class AuctionResponse(val startTime: Long, val endTime: Long) {
    class Bid(val price: Double)

    open fun expirable(): Expirable? = null

    open fun bid(): Bid? = null
}

/** No auction ran: the ad unit has no auction address. */
class NoUrlResponse(startTime: Long, endTime: Long) : AuctionResponse(startTime, endTime)

/** The auction found nothing above the waterfall. */
class NoFillResponse(startTime: Long, endTime: Long) : AuctionResponse(startTime, endTime)

/** The waterfall's winner beats the auction. */
class WaterfallWinnerResponse(startTime: Long, endTime: Long, private val price: Double) : AuctionResponse(startTime, endTime) {
    override fun bid() = Bid(price)
}

/** Data of an auction's fill: its lifetime and its tracking addresses. */
class AuctionFill(private val startedAt: Long, private val durationMs: Long, private val trackingUrls: Map<String, String>) : Expirable {
    override fun startedAt() = startedAt
    /**
     * With the expiresAt inherited from Expirable, startedAt 1000 and durationMs 60000 give an
     * expiry at 61000.
     */
    override fun duration() = durationMs
    override fun label() = "AuctionData"
    override fun trackingUrls() = trackingUrls
}

/** A programmatic network won: its markup for its adapter to load. */
class PmnResponse(
    startTime: Long, endTime: Long,
    val networkName: String, val instanceId: String, val markup: String, val price: Double, val fill: AuctionFill
) : AuctionResponse(startTime, endTime) {
    override fun expirable() = fill
    override fun bid() = Bid(price)
}

/** The exchange won: its response for the exchange's adapter to load. */
class ExchangeResponse(
    startTime: Long, endTime: Long,
    val instanceId: String, val body: JSONObject, val headers: Map<String, String>, val price: Double, val fill: AuctionFill
) : AuctionResponse(startTime, endTime) {
    /**
     * Gives the same fill as expirable(), typed not-null for callers that know they hold an
     * exchange win.
     */
    val expirableResponse: Expirable get() = fill
    override fun expirable() = fill
    override fun bid() = Bid(price)
}
