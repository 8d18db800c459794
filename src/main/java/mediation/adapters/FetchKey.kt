package mediation.adapters

import com.fyber.fairbid.internal.Constants

/** The ad type and the network instance that a fetch is for. */
data class FetchKey(val adType: Constants.AdType, val networkInstanceId: String)
