/*
 * A fixed ImpressionData for shows that have no usable network result. Only the placement type,
 * impression depth, country and variant come from the caller; the payout is 0.0 in USD, the price
 * accuracy is UNDISCLOSED, and every demand field is null.
 */
package mediation.adapters

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.PlacementType

/** The impression data when the network result can't tell it: no payout, no demand. */
class ImpressionDataUnavailable(
    override val placementType: PlacementType,
    override val impressionDepth: Int,
    override val countryCode: String?,
    override val variantId: String?
) : ImpressionData {
    /**
     * A zero payout, so adding up payouts over impressions is not changed by these.
     */
    override val netPayout = 0.0
    override val currency = "USD"
    override val priceAccuracy = ImpressionData.PriceAccuracy.UNDISCLOSED
    override val demandSource: String? = null
    override val renderingSdk: String? = null
    override val renderingSdkVersion: String? = null
    override val networkInstanceId: String? = null
    override val impressionId: String? = null
    override val advertiserDomain: String? = null
    override val creativeId: String? = null
    override val campaignId: String? = null
}
