package mediation.adapters

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest

/** Helpers that fill an event about a request. */
object RequestEvents {
    /** The event with the request's ad type and placement. */
    fun withPlacement(
        adType: Constants.AdType,
        name: String,
        request: MediationRequest,
        reporter: AnalyticsReporter,
        event: AnalyticsEvent,
        requestAdType: Constants.AdType
    ): AnalyticsEvent = reporter.placementEvent(event, requestAdType, request.placementId)
}
