package mediation.adapters

import com.fyber.fairbid.ads.PlacementType
import com.fyber.fairbid.internal.Constants

/** The placement type of the ad type. */
val Constants.AdType.placementType: PlacementType
    get() = PlacementType.valueOf(name)
