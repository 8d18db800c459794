/*
 * Answers ad transparency questions for each network and ad type by reading the current mediation
 * config through ServiceLocator.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration

/** The ad transparency settings in force: metadata capture and screenshots per network and format. */
object AdTransparencyConfigs {
    /**
     * A getter runs on every call, so each check uses the configuration that ServiceLocator holds
     * at that moment.
     */
    private val configuration: AdTransparencyConfiguration
        get() = ServiceLocator.mediationConfig.adTransparencyConfiguration

    object metadata {
        fun forNetworkAndFormat(network: Network, adType: Constants.AdType): Boolean =
            configuration.isMetadataEnabled(network, adType)
    }

    object screenshots {
        fun forNetworkAndFormat(network: Network, adType: Constants.AdType) =
            configuration.screenshots.getConfig(network, adType)
    }
}
