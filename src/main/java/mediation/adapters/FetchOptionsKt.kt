package mediation.adapters

import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.placements.Placement

/**
 * DUMMY_PLACEMENT yields null. Otherwise the first model across all ad units matching name, ad type and
 * instance id is returned.
 */
internal fun FetchOptions.findNetworkModel(): NetworkModel? = placement
    .takeIf { placement != Placement.DUMMY_PLACEMENT }
    ?.adUnits
    ?.flatMap { it.networkModels }
    ?.firstOrNull { it.name == networkName && it.adType == adType && it.instanceId == networkInstanceId }


/**
 * A banner with MREC size is named "MREC". Every other case uses the ad type's own string.
 */
internal fun FetchOptions.adTypeName(): String = when (adType) {
    Constants.AdType.BANNER -> when (internalBannerOptions?.bannerSize) {
        BannerSize.MREC -> "MREC"
        else -> adType.toString()
    }

    else -> adType.toString()
}
