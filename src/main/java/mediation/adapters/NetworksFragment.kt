/*
 * Builds the test suite's networks list in one pass when the view is created. Each network in the
 * mediation analysis, sorted case-insensitively, gets a row filled from the status repository. If
 * the network has an adapter, one row follows for each distinct banner instance of that adapter
 * across the banner placements. Each instance row owns a BannerAdapter tester. The tester's
 * observer rewrites the row's status text, and the row's load and remove buttons act on the row's
 * own container.
 */
package mediation.adapters

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.R

/**
 * The test suite's networks screen: each network of the analysis, by name, with its status and its adapter's name, version and icon,
 * and under it its instances in the config's banner placements, each loaded and removed by its banner tester.
 */
class NetworksFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fb_ts_fragment_list, container, false)
        view.findViewById<TextView>(R.id.fb_ts_list_title).setText(R.string.fb_ts_networks_title)
        val list = view.findViewById<LinearLayout>(R.id.fb_ts_list)
        val repository = ServiceLocator.adapterStatusRepository
        // A missing analysis gives an empty list, so the screen shows only its title.
        val networks = repository.mediationAnalysis?.networks.orEmpty()
        for (entry in networks.sortedWith(CaseInsensitiveComparator())) {
            val row = inflater.inflate(R.layout.fb_ts_item_network, list, false)
            // A network without an adapter still gets a row, with its analysis name, no icon and
            // "?" as its version, but no instance rows.
            val adapter = repository.forName(entry.name)?.adapter
            adapter?.let { row.findViewById<ImageView>(R.id.fb_ts_network_icon).setImageResource(it.iconResource) }
            row.findViewById<TextView>(R.id.fb_ts_network_name).text = adapter?.marketingName ?: entry.name
            row.findViewById<TextView>(R.id.fb_ts_network_version).text =
                getString(R.string.fb_ts_network_version, adapter?.marketingVersionSafely ?: "?")
            // A healthy network shows the fixed no-issues text; otherwise each issue goes on its
            // own line.
            row.findViewById<TextView>(R.id.fb_ts_network_status).text =
                if (entry.isHealthy()) getString(R.string.fb_ts_network_no_issues) else entry.issues.joinToString("\n")
            list.addView(row)
            adapter ?: continue
            val adapterContext = AdapterContext(adapter)
            // Matches network models by the adapter's canonical name across every ad unit of every
            // banner placement. distinct() keeps one row per id: instance "7" used in two
            // placements yields a single row.
            val bannerInstances = ServiceLocator.placementsHandler.placements.values.filter { it.adType == Constants.AdType.BANNER }
                .flatMap { placement -> placement.adUnits.flatMap { it.networkModels } }
                .filter { it.name == adapter.canonicalName }.map { it.instanceId }.distinct()
            for (instanceId in bannerInstances) {
                // All instance testers of one network share the AdapterContext made for that
                // network just above.
                val tester = BannerAdapter(AdapterContext.PlacementData(AdapterContext.AdFormat.BANNER, instanceId), adapterContext)
                list.addView(bannerInstance(inflater, list, getString(R.string.fb_ts_placement_instance, adapter.canonicalName, instanceId), tester))
            }
        }
        return view
    }

    /** A banner instance: its label, Load banner and Remove banner on its tester, what the tester's observers hear, and the banner's container. */
    private fun bannerInstance(inflater: LayoutInflater, list: ViewGroup, label: String, tester: BannerAdapter): View {
        val view = inflater.inflate(R.layout.fb_ts_item_banner_instance, list, false)
        view.findViewById<TextView>(R.id.fb_ts_banner_instance_name).text = label
        val status = view.findViewById<TextView>(R.id.fb_ts_banner_instance_status)
        // Reads the tester's current fields rather than the notification's arguments, so each
        // update shows fetching, displayed, request result and error together.
        tester.addObserver { _, _ ->
            status.text = status.context.getString(R.string.fb_ts_banner_instance_status,
                tester.fetching, tester.displayed, tester.requestResult, tester.errorMessage)
        }
        val instanceId = tester.placementData.instanceId
        view.findViewById<Button>(R.id.fb_ts_banner_instance_load).apply {
            text = getString(R.string.fb_ts_banner_instance_load, instanceId)
            // The container is looked up inside this instance's row, so each banner loads into its
            // own slot.
            setOnClickListener { tester.loadBanner(view.findViewById(R.id.fb_ts_banner_instance_container)) }
        }
        view.findViewById<Button>(R.id.fb_ts_banner_instance_remove).apply {
            text = getString(R.string.fb_ts_banner_instance_remove, instanceId)
            setOnClickListener { tester.destroyAd(true) }
        }
        return view
    }
}
