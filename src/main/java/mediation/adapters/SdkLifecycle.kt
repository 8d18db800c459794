/*
 * Holds two rewarded listeners in atomic references, so they can be set and read from any thread.
 */
package mediation.adapters

import com.fyber.fairbid.ads.rewarded.RewardedListener
import java.util.concurrent.atomic.AtomicReference

/** The SDK's lifecycle state: the app's rewarded listener, and a second one that hears the same events. */
class SdkLifecycle {
    val listener = AtomicReference<RewardedListener?>()
    val fallbackListener = AtomicReference<RewardedListener?>()
}
