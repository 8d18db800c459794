package mediation.adapters

import com.fyber.fairbid.mediation.request.MediationRequest

/** One show of a placement's fill, with the request that it answers (only what the adapters read so far). */
class PlacementShow(val placement: Placement) {
    /** The placement request of the show; its config is the mediation request. */
    class Placement(val config: MediationRequest)
}
