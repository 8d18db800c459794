/*
 * Auto-requesting starts enabled, in an atomic flag that any thread can flip.
 */
package mediation.adapters

import java.util.concurrent.atomic.AtomicBoolean

/** What the SDK was started with. */
class FairBidStartOptions(val appId: String) {
    val autoRequestingEnabled = AtomicBoolean(true)
}
