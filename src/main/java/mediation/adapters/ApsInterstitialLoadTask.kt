/*
 * A deferred request for the slot's interstitial bid, skipped without a word when no slot loader
 * is set.
 */
package mediation.adapters

import com.fyber.fairbid.adapters.APSAdapter

/** Asks the app's slot loader for an APS interstitial slot's bid. */
class ApsInterstitialLoadTask(private val slot: String) : () -> Unit {
    override fun invoke() {
        APSAdapter.slotLoader?.loadAPSInterstitialSlot(slot)
    }
}
