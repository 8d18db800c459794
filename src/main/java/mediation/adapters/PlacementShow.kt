/*
 * Records one show of a filled placement: the fill context it came from, the request time and the
 * show options. It also holds the shown time and impression data, which are set later and are
 * volatile so other threads see them.
 */
package mediation.adapters

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.internal.Constants

/** One show of a placement's fill: when it was asked for, when it was shown, and its impression data. */
class PlacementShow(val fillContext: PlacementFillContext, val requestTime: Long, val showOptions: ShowOptions?) {
    val adType: Constants.AdType get() = fillContext.placement.adType
    val placementId: Int get() = fillContext.placement.id

    /**
     * Stays zero until a show time is stored.
     */
    @Volatile
    var shownAtMs: Long = 0L

    @Volatile
    var impressionData: ImpressionData? = null
}
