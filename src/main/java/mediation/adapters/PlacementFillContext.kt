/*
 * Holds the inputs and optional outcomes of one placement fill: the placement, ad unit, request,
 * timestamps, auction or exchange results and the fill source. Expiry and cooldown times are
 * derived from fillStartMs.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult

class PlacementFillContext(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationRequest: MediationRequest,
    val requestStartMs: Long,
    val fillStartMs: Long,
    val auditResult: WaterfallAuditResult? = null,
    val auctionResponse: AuctionResponse? = null,
    val exchangeFallback: ExchangeFallback? = null,
    val networkResult: NetworkResult? = null,
    val fillSource: FillSource? = null,
    val fallbackSource: FillSource? = null
) {

    /**
     * Reads fill_cooldown_time in seconds (default 120) on first access only; with fillStartMs =
     * 10_000 and the default, the result is 130_000.
     */
    val cooldownUntil by lazy {
        val cooldownMillis =
            adUnit.config.get("fill_cooldown_time", 120).toLong() * 1000
        fillStartMs + cooldownMillis
    }

    /**
     * Resolves the final [Expirable] for the fill outcome:
     * - If [auctionResponse] provides an expirable, use it.
     * - Otherwise, fall back to a timed expirable based on the fill timestamp.
     */
    fun resolveOutcome(): Expirable {
        // A null auctionResponse, or a null expirable from it, falls back to a timer that starts
        // at fillStartMs.
        return auctionResponse?.expirable() ?: Expirable.Timed(fillStartMs)
    }

    /**
     * True only when a network result exists and its fetch succeeded.
     */
    fun hasSuccessfulNetworkResult(): Boolean =
        networkResult?.takeIf { it.fetchResult.isSuccess() } != null

    /**
     * Each source carries a label and a fallback flag; WATERFALL and AUCTION keep an empty label
     * and false.
     */
    enum class FillSource(
        val label: String = "",
        val fallback: Boolean = false
    ) {
        WATERFALL,
        AUCTION,
        WATERFALL_FALLBACK("waterfall", true),
        DTX_FALLBACK("exchange", true),
        WATERFALL_DTX_FALLBACK("waterfall", true);
    }
}
