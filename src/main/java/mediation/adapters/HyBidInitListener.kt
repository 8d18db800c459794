/*
 * The adapter's start future settles in exactly one way: true on success, or an UNKNOWN
 * AdapterException on failure, so whoever waits on it sees a start or an error.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.abstr.AdapterException
import net.pubnative.lite.sdk.HyBid

/** Reports the Verve adapter started, or failed to start, when HyBid's initialisation finishes. */
class HyBidInitListener(private val adapter: VerveNetworkAdapter) : HyBid.InitialisationListener {
    override fun onInitialisationFinished(success: Boolean) {
        if (success) {
            adapter.adapterStarted.set(true)
        } else {
            adapter.adapterStarted.setException(AdapterException(AdapterErrorCode.UNKNOWN, "HyBid failed to initialise"))
        }
    }
}
