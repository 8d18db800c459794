/*
 * Holds one network's test-suite status. The display name comes from the network's marketingName,
 * and health depends only on the issues list, not on the active or verified flags.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.Network

/** A network as the test suite lists it: configured (active), started (verified), and its issues. */
class MediationNetworkEntry(
    val network: Network,
    val isActive: Boolean,
    val isVerified: Boolean,
    val issues: List<String>
) {
    val name: String get() = network.marketingName

    fun isHealthy(): Boolean = issues.isEmpty()
}
