/*
 * Answers whether a placement's ad type is set to request again by itself, reading the ad type's
 * section of the SDK configuration on each call.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.config.MediationConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService

/**
 * Whether a placement's ads are requested again by themselves: for interstitial and rewarded
 * placements, unless the ad type's `auto_requesting` setting is false; keeps each placement's
 * recurring request.
 */
class AutoRequestController(
    val executor: ScheduledExecutorService,
    private val mediationConfig: MediationConfig,
    val pauseSignal: AppPauseSignal
) {
    val sendCallbacks: MutableMap<Int, SendCallback> = ConcurrentHashMap()

    /**
     * Banners return false without reading the config. A stored auto_requesting value that is not
     * a Boolean counts as absent and yields true.
     */
    fun isAutoRequestEnabled(placementId: Int, adType: Constants.AdType): Boolean =
        adType != Constants.AdType.BANNER &&
            AdTypeConfigs.forAdType(adType, mediationConfig.sdkConfiguration).get("auto_requesting", true)

    fun shouldRestart(placementId: Int, adType: Constants.AdType): Boolean = isAutoRequestEnabled(placementId, adType)
}
