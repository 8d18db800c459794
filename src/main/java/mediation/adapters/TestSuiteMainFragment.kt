/*
 * The main screen of the test suite: it inflates its layout, binds its views, fills in the SDK
 * version and app id labels, and wires taps that open the networks or placements screens or finish
 * the activity. Views are found in onViewCreated and used in onActivityCreated, which the
 * framework calls afterwards; reading any lateinit field earlier throws
 * UninitializedPropertyAccessException.
 */
package mediation.adapters

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fyber.fairbid.sdk.R

class TestSuiteMainFragment : Fragment() {
    
    lateinit var networksLayout: View
    fun openNetworks(view: View) {
        val fragmentManager = this.fragmentManager
        // Replaces the shared fragment_frame container and adds the change to the back stack, so
        // Back returns to this screen.
        fragmentManager.beginTransaction().replace(R.id.fragment_frame, NetworksFragment())
            .addToBackStack(null).commit()
    }

    lateinit var placementsLayout: View
    private fun openPlacements(view: View) {
        fragmentManager.beginTransaction().replace(R.id.fragment_frame, PlacementsFragment())
            .addToBackStack(null).commit()
    }

    lateinit var closeImage: View
    private fun closeTestSuite(view: View) {
        // Finishing the hosting activity closes the whole test suite.
        activity.finish()
    }

    lateinit var sdkVersionTextView: TextView
    lateinit var appIdTextView: TextView
    
    lateinit var rootView : View

    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        sdkVersionTextView.apply {
            text = context.getString(R.string.fb_ts_sdk_version, "3.41.2")
        }

        appIdTextView.apply {
            // A missing arguments bundle or FB_APPID key shows "Unknown" instead.
            val appId = arguments?.getString("FB_APPID")
            text = context.getString(R.string.fb_ts_main_screen_app_id_text, appId ?: "Unknown")
        }

        networksLayout.setOnClickListener { openNetworks(it) }
        placementsLayout.setOnClickListener { openPlacements(it) }
        closeImage.setOnClickListener { closeTestSuite(it) }

        updateStatusView(rootView, true)
        updatePlacementsView(rootView, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
    Bundle?): View {
        return inflater.inflate(R.layout.fb_fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the inflated root for the status and placement updates in onActivityCreated.
        rootView = view
        sdkVersionTextView = view.findViewById(R.id.sdk_version)
        appIdTextView = view.findViewById(R.id.app_id)
        networksLayout = view.findViewById(R.id.TestSuite_StatusFrame)
        placementsLayout = view.findViewById(R.id.TestSuite_Placements)
        closeImage = view.findViewById(R.id.TestSuite_Close)
    }
}
