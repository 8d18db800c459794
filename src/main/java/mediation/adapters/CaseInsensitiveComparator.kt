/*
 * Orders network entries by name, ignoring case. Both names are lowercased with Locale.US, so the
 * order does not change with the device language.
 */
package mediation.adapters

import java.util.Locale

class CaseInsensitiveComparator : Comparator<MediationNetworkEntry> {
    override fun compare(lhs: MediationNetworkEntry, rhs: MediationNetworkEntry): Int {
        return compareValues(
            lhs.name.lowercase(Locale.US),
            rhs.name.lowercase(Locale.US)
        )
    }
}
