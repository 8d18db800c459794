package mediation.adapters

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants

/** The ad lifecycle events that the stats collector streams. */
object AdEvents {
    open class AdLifecycleEvent(val eventType: Int, val adType: Constants.AdType, val placementId: Int)

    /** A show: of a fill, with its display, or one that failed before any network was asked. */
    class ShowEvent private constructor(
        val placementShow: PlacementShow?, val adDisplay: AdDisplay?, val displayResult: DisplayResult?,
        adType: Constants.AdType, placementId: Int
    ) : AdLifecycleEvent(SHOW, adType, placementId) {
        constructor(placementShow: PlacementShow, adDisplay: AdDisplay) :
            this(placementShow, adDisplay, null, placementShow.adType, placementShow.placementId)

        constructor(placementId: Int, displayResult: DisplayResult, adType: Constants.AdType) :
            this(null, null, displayResult, adType, placementId)

        val mediationRequest get() = placementShow?.fillContext?.mediationRequest

        /** A show that failed before any network was asked has no display to track. */
        val skipTracking: Boolean get() = adDisplay == null
    }

    const val SHOW = 1
}
