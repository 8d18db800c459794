/*
 * Finds an ad type's settings under its lowercase name. A missing entry, or one that is not an
 * AuctionConfig, gives an empty AuctionConfig.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Constants

/** The SDK's settings of an ad type. */
object AdTypeConfigs {
    fun forAdType(adType: Constants.AdType, sdkConfiguration: SdkConfiguration): AuctionConfig =
        sdkConfiguration.get(adType.name.lowercase()) as? AuctionConfig ?: AuctionConfig()
}
