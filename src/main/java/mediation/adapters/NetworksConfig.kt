/*
 * Per-network settings whose missing values are read from the SDK configuration given at
 * construction.
 */
package mediation.adapters

/** The settings of each network, by name, falling back to the SDK's. */
class NetworksConfig(sdkConfiguration: SdkConfiguration) : AuctionConfig() {
    init {
        setDefaultValueProvider(sdkConfiguration)
    }
}
