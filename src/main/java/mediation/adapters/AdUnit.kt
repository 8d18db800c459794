package mediation.adapters

import com.fyber.fairbid.mediation.display.NetworkModel

/** One ad unit of a placement: its network instances, in waterfall order. */
class AdUnit(val id: Int, val name: String, val networkModels: List<NetworkModel>)
