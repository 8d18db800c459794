/*
 * Each update builds a status per adapter, keyed by marketing name, and a fresh analysis listing
 * every adapter with its start state and issue texts. Statuses accumulate across updates, so an
 * adapter absent from a later list keeps its last status, while mediationAnalysis is replaced
 * whole. Issues come from checks on the adapter itself and, when a context is given, from the
 * activities declared in the app's manifest.
 */
package com.fyber.fairbid.sdk.mediation.data

import android.content.Context
import android.content.pm.PackageManager
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import mediation.adapters.IntegratedVersionCheck
import mediation.adapters.AdapterStatus
import mediation.adapters.MediationNetworkEntry
import mediation.adapters.RelevantNetworks
import mediation.adapters.VersionCheckResult
import java.util.LinkedList

/** The status of each configured adapter, and the test suite's analysis of them. */
class AdapterStatusRepository {
    /**
     * Guarded by synchronizing on the map itself in both update and forName. A repeated marketing
     * name overwrites the earlier status.
     */
    private val statuses = LinkedHashMap<String, AdapterStatus>()

    @Volatile
    var mediationAnalysis: RelevantNetworks? = null
        private set

    fun forName(marketingName: String): AdapterStatus? = synchronized(statuses) { statuses[marketingName] }

    /** Finds each started adapter's issues and makes the analysis that the test suite shows. */
    fun update(adapters: List<NetworkAdapter>, context: Context?) {
        val entries = LinkedList<MediationNetworkEntry>()
        for (adapter in adapters) {
            val issues = issuesOf(adapter, context)
            synchronized(statuses) { statuses[adapter.marketingName] = AdapterStatus(adapter, issues) }
            // Counts as started only when the start future has finished with true. The result is
            // read only once isDone holds, so this never waits on a pending start.
            val started = adapter.adapterStarted.isDone && adapter.adapterStarted.getOrDefault(false)
            entries.add(MediationNetworkEntry(adapter.network, true, started, issues))
        }
        // Assigned once, after the loop, so readers never see a partly filled list.
        mediationAnalysis = RelevantNetworks(entries)
    }

    private fun issuesOf(adapter: NetworkAdapter, context: Context?): List<String> {
        val issues = ArrayList<String>()
        if (!adapter.isOnBoard) issues.add("The network's SDK is not in the app")
        if (!adapter.areCredentialsAvailable()) issues.add("Credentials are missing: " + adapter.credentialsInfo.joinToString())
        // The check object is built and invoked in one step. A TRUE result is reported as the
        // version being below the minimum.
        if (IntegratedVersionCheck(adapter)() == VersionCheckResult.TRUE) {
            issues.add("The SDK version ${adapter.marketingVersionSafely} is below ${adapter.minimumSupportedVersion}")
        }
        // A start that is still pending adds no issue; only a finished start that did not yield
        // true does.
        if (adapter.adapterStarted.isDone && !adapter.adapterStarted.getOrDefault(false)) issues.add("The adapter did not start")
        context?.let {
            val declared = try {
                // Reads the activities declared for this app's own package. Android gives null
                // when none are declared, and orEmpty turns that into an empty list, so every
                // adapter activity is then reported missing. An unknown package also gives an
                // empty list.
                it.packageManager.getPackageInfo(it.packageName, PackageManager.GET_ACTIVITIES).activities.orEmpty().map { info -> info.name }
            } catch (e: PackageManager.NameNotFoundException) {
                emptyList()
            }
            // Names are compared as exact strings against the declared class names.
            val missing = adapter.activities.filterNot { activity -> activity in declared }
            if (missing.isNotEmpty()) issues.add("Activities missing from the manifest: " + missing.joinToString())
        }
        return issues
    }
}
