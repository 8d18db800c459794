/*
 * Builds the impression record handed out after an ad is shown. Factory.create reads the network
 * result, its model and adapter, the device country and the session tracker. From these it returns
 * either a fully populated ImpressionDataInternal or, when the result has no adapter, an
 * ImpressionDataUnavailable. Instances are immutable snapshots, and toString writes out every
 * field for logging.
 */
package mediation.adapters

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.PlacementType
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.sdk.session.UserSessionTracker

import java.util.Locale

internal class ImpressionDataInternal(
    override val netPayout: Double,
    override val priceAccuracy: ImpressionData.PriceAccuracy,
    override val demandSource: String,
    override val renderingSdk: String,
    override val renderingSdkVersion: String,
    override val networkInstanceId: String?,
    override val placementType: PlacementType,
    override val countryCode: String?,
    override val impressionId: String,
    override val advertiserDomain: String?,
    override val creativeId: String?,
    override val campaignId: String?,
    override val impressionDepth: Int,
    override val variantId: String
) : ImpressionData {

    /**
     * Fixed for every instance; no constructor argument can change it.
     */
    override val currency: String = "USD"

    /**
     * jsonString is not declared in this class and comes from the ImpressionData interface.
     */
    override fun toString(): String {
        return "ImpressionDataInternal{" +
                "netPayout=" + netPayout +
                ", currency='" + currency + '\'' +
                ", priceAccuracy=" + priceAccuracy +
                ", demandSource='" + demandSource + '\'' +
                ", renderingSdk='" + renderingSdk + '\'' +
                ", renderingSdkVersion='" + renderingSdkVersion + '\'' +
                ", networkInstanceId='" + networkInstanceId + '\'' +
                ", placementType=" + placementType +
                ", countryCode='" + countryCode + '\'' +
                ", impressionId='" + impressionId + '\'' +
                ", advertiserDomain='" + advertiserDomain + '\'' +
                ", creativeId='" + creativeId + '\'' +
                ", campaignId='" + campaignId + '\'' +
                ", impressionDepth=" + impressionDepth +
                ", variantId='" + variantId + '\'' +
                ", jsonString='" + jsonString + '\'' +
                '}'
    }

    companion object Factory {

        fun create(
            result: NetworkResult,
            netPayout: Double,
            tracker: UserSessionTracker,
        ): ImpressionData {
            val networkModel = result.networkModel

            val pricingModel = networkModel.pricingModel

            // Order matters because a zero payout wins over the pricing model. So netPayout 0.0
            // with pricingModel 1 gives UNDISCLOSED, 2.5 with pricingModel 1 gives PREDICTED, and
            // 2.5 with any other model gives PROGRAMMATIC.
            val priceAccuracy = when {
                netPayout == 0.0 -> ImpressionData.PriceAccuracy.UNDISCLOSED
                pricingModel == 1 -> ImpressionData.PriceAccuracy.PREDICTED
                else -> ImpressionData.PriceAccuracy.PROGRAMMATIC
            }

            val adType = networkModel.adType

            val networkAdapter = result.networkAdapter
            // The adapter supplies the rendering SDK name and version. Without it the method stops
            // early and returns the unavailable variant, built from the placement type and fixed
            // placeholder values.
            if (networkAdapter == null) {
                Logger.warn("ImpressionDataInternal - the network result is incorrect: it's missing network adapter. Falling back to ImpressionDataUnavailable…")
                return ImpressionDataUnavailable(adType.placementType, 0, null, "0")
            }

            val demandSource = result.demandSource
            val renderingSdk = networkAdapter.marketingName
            val renderingSdkVersion = networkAdapter.marketingVersion
            // The instance id is exposed only when PricingModels.ordinalOf maps the model to 0 or
            // 1; every other ordinal leaves it null.
            val networkInstanceId = when (PricingModels.ordinalOf(networkModel.pricingModel)) {
                0, 1 -> networkModel.instanceId
                else -> null
            }
            val placementType = adType.placementType
            val countryIso = Utils.getCountryIso(ServiceLocator.contextReference.applicationContext)
            // Null or empty ISO codes become null, while "us" becomes "US". Locale.ROOT keeps the
            // upper-casing independent of the device language.
            val countryCode = if (countryIso.isNullOrEmpty()) null else countryIso.uppercase(Locale.ROOT)
            val impressionId = result.impressionId
            val advertiserDomain = result.advertiserDomain
            val creativeId = result.creativeId
            val campaignId = result.campaignId
            // Depth is the count the current session holds for this ad type at the moment create
            // runs.
            val impressionDepth = tracker.currentSession.impressionsFor(adType)
            // The model's variantId is turned into text with toString, whatever its type.
            val variantId = networkModel.variantId.toString()

            return ImpressionDataInternal(
                netPayout,
                priceAccuracy,
                demandSource,
                renderingSdk,
                renderingSdkVersion,
                networkInstanceId,
                placementType,
                countryCode,
                impressionId,
                advertiserDomain,
                creativeId,
                campaignId,
                impressionDepth,
                variantId
            )
        }

    }
}
