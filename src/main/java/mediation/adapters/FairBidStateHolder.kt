package mediation.adapters

import com.fyber.fairbid.internal.FairBidState

/** Holds the SDK state for the components that read it. */
class FairBidStateHolder(val state: FairBidState)
