package mediation.adapters

import com.fyber.fairbid.internal.ContextReference

/** Network connectivity of the device. */
class ConnectivityMonitor(val contextReference: ContextReference, val fairBidStateHolder: FairBidStateHolder, val appContextHolder: AppContextHolder)
