/*
 * Defines the show events given to the stats collector. Each event is tagged with an event type
 * code, an ad type and a placement. ShowResultEvent wraps a ShowEvent for a banner that is shown
 * again.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest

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

        /**
         * Uses the fill's own mediation request when there is one. A show that failed before any
         * fill builds a new request from only the ad type and the placement id.
         */
        val mediationRequest: MediationRequest
            get() = placementShow?.fillContext?.mediationRequest ?: MediationRequest(adType, placementId)

        /** A show with no fill behind it (one that failed before any network was asked) is not tracked. */
        val skipTracking: Boolean get() = placementShow == null
    }

    /** The outcome of a banner shown again (moved or unhidden): the show event of its ad, null when it was never displayed. */
    class ShowResultEvent(placementId: Int, val showEvent: ShowEvent?) :
        AdLifecycleEvent(SHOW_RESULT, showEvent?.adType ?: Constants.AdType.BANNER, placementId)

    /**
     * These are the eventType codes passed to AdLifecycleEvent. Each event class fixes its own
     * code, and ShowResultEvent uses BANNER as its ad type when it has no show event.
     */
    const val SHOW = 1
    const val SHOW_RESULT = 2
}
