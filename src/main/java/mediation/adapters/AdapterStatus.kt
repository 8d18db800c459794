/*
 * Derives the test suite's view of one adapter from the adapter and its issue list: the first
 * issue doubles as the error status, and any issue at all counts as an error.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter

/** What the test suite found about one adapter: its issues, versions and bidding. */
class AdapterStatus(val adapter: NetworkAdapter, val issues: List<String>) {
    class AdTransparencyState(val enabled: Boolean)

    val errorStatus: String? get() = issues.firstOrNull()

    val allMarketplaces: List<String> get() = listOf(adapter.canonicalName)

    val allVersions: List<String> get() = listOf(adapter.marketingVersionSafely, adapter.minimumSupportedVersion)

    /**
     * An adapter that isn't programmatic reports no bidding info.
     */
    val allBiddingInfo: List<String>
        get() = (adapter as? ProgrammaticNetworkAdapter)?.allProgrammaticAdTypeCapabilities?.toCodes() ?: emptyList()

    fun hasErrors(): Boolean = issues.isNotEmpty()

    /**
     * Enabled when any one of the adapter's formats has ad transparency in the metadata.
     */
    fun adTransparencyState() = AdTransparencyState(
        adapter.allAdTypeCapabilities.any { AdTransparencyConfigs.metadata.forNetworkAndFormat(adapter.network, it) }
    )
}
