/*
 * Orders entries by name, ignoring case, by lowercasing both names with the default locale.
 */
package mediation.adapters

import java.util.Locale

object NameComparator : (MediationNetworkEntry, MediationNetworkEntry) -> Int {
    override fun invoke(o1: MediationNetworkEntry, o2: MediationNetworkEntry): Int =
        o1.name.lowercase(Locale.getDefault()).compareTo(o2.name.lowercase(Locale.getDefault()))
}
