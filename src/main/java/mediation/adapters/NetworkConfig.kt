/*
 * Chains a network's settings to the SDK configuration. The whole config falls back to the SDK
 * config, and each ad-type section present falls back to the SDK section of the same ad type.
 */
package mediation.adapters

/** One network's settings by ad type, each falling back to the SDK's section of that ad type. */
class NetworkConfig : AuctionConfig() {
    /** Links each ad type section to the SDK's; throws when the SDK lacks that section. */
    @Throws(AuctionConfig.ValidationException::class)
    fun validate(sdkConfig: SdkConfiguration) {
        setDefaultValueProvider(sdkConfig)
        for (adType in listOf("interstitial", "rewarded", "banner")) {
            // Looked up in upper case ("INTERSTITIAL") while the SDK section uses the lower-case
            // name. A section that is absent or not a config is skipped, not an error.
            val section = get(adType.uppercase()) as? AuctionConfig ?: continue
            val fallback = sdkConfig.get(adType) as? AuctionConfig
                ?: throw AuctionConfig.ValidationException("The SDK configuration has no $adType section")
            section.setDefaultValueProvider(fallback)
        }
    }
}
