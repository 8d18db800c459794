/*
 * Runs a rewarded slot load for the given slot through APSAdapter.slotLoader, and does nothing
 * while that loader is null.
 */
package mediation.adapters

import com.fyber.fairbid.adapters.APSAdapter

class ApsRewardedLoadTask(private val slot: String) : () -> Unit {

    override fun invoke() {
        APSAdapter.slotLoader?.loadAPSRewardedSlot(slot)
    }
}
