package mediation.adapters

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fyber.fairbid.sdk.R

/** The test suite's networks screen: each network of the analysis, by name, with its status and its adapter's name, version and icon. */
class NetworksFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fb_ts_fragment_list, container, false)
        view.findViewById<TextView>(R.id.fb_ts_list_title).setText(R.string.fb_ts_networks_title)
        val list = view.findViewById<LinearLayout>(R.id.fb_ts_list)
        val repository = ServiceLocator.adapterStatusRepository
        val networks = repository.mediationAnalysis?.networks.orEmpty()
        for (entry in networks.sortedWith(CaseInsensitiveComparator<MediationNetworkEntry>())) {
            val row = inflater.inflate(R.layout.fb_ts_item_network, list, false)
            val adapter = repository.forName(entry.name)?.adapter
            adapter?.let { row.findViewById<ImageView>(R.id.fb_ts_network_icon).setImageResource(it.iconResource) }
            row.findViewById<TextView>(R.id.fb_ts_network_name).text = adapter?.marketingName ?: entry.name
            row.findViewById<TextView>(R.id.fb_ts_network_version).text =
                getString(R.string.fb_ts_network_version, adapter?.marketingVersionSafely ?: "?")
            row.findViewById<TextView>(R.id.fb_ts_network_status).text =
                if (entry.isHealthy()) getString(R.string.fb_ts_network_no_issues) else entry.issues.joinToString("\n")
            list.addView(row)
        }
        return view
    }
}
