/*
 * Exposes the given LinkedList of network entries as a read-only List view of that same list.
 */
package mediation.adapters

import java.util.LinkedList

class RelevantNetworks(relevantNetworks: LinkedList<MediationNetworkEntry>) {
    val networks: List<MediationNetworkEntry> = relevantNetworks
}
