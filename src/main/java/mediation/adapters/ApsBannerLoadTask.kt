/*
 * A deferred call that asks for the slot's banner bid at the given size; it does nothing while no
 * slot loader is set.
 */
package mediation.adapters

import com.fyber.fairbid.adapters.APSAdapter

/** Asks the app's slot loader for an APS banner slot's bid, at the banner's size. */
class ApsBannerLoadTask(private val slot: String, private val width: Int, private val height: Int) : () -> Unit {
    override fun invoke() {
        APSAdapter.slotLoader?.loadAPSBannerSlot(slot, width, height)
    }
}
