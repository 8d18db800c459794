/*
 * Builds one row per placement when the view is created and keeps each row's log function in logs,
 * by placement id. Waterfall messages from the test suite's EventBus and banner lifecycle events
 * from the stats collector reach the right row through that map. Both are registered in onResume
 * and removed in onPause, so rows log only while the screen is resumed. Interstitial and rewarded
 * rows delegate request, show and availability to their controllers; banner rows call the Banner
 * API directly.
 */
package mediation.adapters

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

/**
 * The test suite's placements screen: each placement with its ad type and network instances. An
 * interstitial or rewarded placement can be requested and shown; what its request, its waterfall
 * and its show do is listed under it. A banner placement can be shown in the test suite's activity,
 * hidden and destroyed; its shows, refreshes and show failures are listed under it.
 */
class PlacementsFragment : Fragment() {
    /**
     * Filled by row(). An event for a placement id with no row finds nothing here and is ignored.
     */
    private val logs = HashMap<Int, (String) -> Unit>()

    /** The waterfall's events on the test suite's bus: 20 started (obj: placement id), 17 finished at once (arg1: placement id, obj: status). */
    private val waterfallEvents = Handler.Callback { message ->
        when (message.what) {
            20 -> logs[message.obj as Int]?.invoke(getString(R.string.fb_ts_placement_waterfall_started))
            17 -> logs[message.arg1]?.invoke(getString(R.string.fb_ts_placement_waterfall_status, message.obj))
        }
        // Returns true for every code, including ones that match neither branch.
        true
    }

    /** The banners' show events on the stats collector's stream: each show (a refresh's too) with its display's events or its failure, and each show again. */
    private val bannerEvents = EventStream.EventListener<AdEvents.AdLifecycleEvent> { event ->
        val log = logs[event.placementId]?.takeIf { event.adType == Constants.AdType.BANNER && isAdded } ?: return@EventListener
        when (event) {
            is AdEvents.ShowEvent -> {
                // A refresh is logged before its show, so the row reads "refreshed" and then the
                // show's outcome.
                if (event.mediationRequest.isRefresh) log(getString(R.string.fb_ts_placement_refreshed))
                // An event with an AdDisplay has that display watched. One without logs a failure
                // with the display result's message, which is null when neither is present.
                event.adDisplay?.let { watch(activity, it, log) }
                    ?: log(getString(R.string.fb_ts_placement_show_failed, event.displayResult?.errorMessage))
            }
            is AdEvents.ShowResultEvent -> log(getString(R.string.fb_ts_placement_shown))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fb_ts_fragment_list, container, false)
        view.findViewById<TextView>(R.id.fb_ts_list_title).setText(R.string.fb_ts_placements_header)
        val list = view.findViewById<LinearLayout>(R.id.fb_ts_list)
        for (placement in ServiceLocator.placementsHandler.placements.values) {
            list.addView(row(inflater, list, TestSuitePlacement(placement.name, placement.id, placement.adType, placement.adUnits, false)))
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Both codes go to the same callback, which tells them apart by message.what.
        EventBus.registerReceiver(20, waterfallEvents)
        EventBus.registerReceiver(17, waterfallEvents)
        // Delivered on the main thread executor, so the listener can update row views directly.
        ServiceLocator.mediationManager.statsCollector.eventStream.addListener(bannerEvents, ServiceLocator.mainThreadExecutor)
    }

    override fun onPause() {
        EventBus.unregisterReceiver(20, waterfallEvents)
        EventBus.unregisterReceiver(17, waterfallEvents)
        // Mirrors onResume, so a paused screen leaves no listener holding its views.
        ServiceLocator.mediationManager.statsCollector.eventStream.removeListener(bannerEvents)
        super.onPause()
    }

    private fun row(inflater: LayoutInflater, list: ViewGroup, placement: TestSuitePlacement): View {
        val context: Context = activity
        val row = inflater.inflate(R.layout.fb_ts_item_placement, list, false)
        row.findViewById<TextView>(R.id.fb_ts_placement_name).text = placement.name
        // Each network model becomes an (instanceId, network) pair and then one line. The details
        // text is the id and ad type line followed by one line per instance.
        val instances = placement.adUnits.flatMap { it.networkModels }.map(AdUnitIdPairMapper)
            .map { (instanceId, network) -> getString(R.string.fb_ts_placement_instance, network, instanceId) }
        row.findViewById<TextView>(R.id.fb_ts_placement_details).text =
            (listOf(getString(R.string.fb_ts_placement_details, placement.id, placement.adType)) + instances).joinToString("\n")
        val requestButton = row.findViewById<Button>(R.id.fb_ts_placement_request)
        val showButton = row.findViewById<Button>(R.id.fb_ts_placement_show)
        val events = row.findViewById<TextView>(R.id.fb_ts_placement_events)
        // Starts false, so log lines written before the controller exists leave Show disabled; it
        // is reassigned to the controller's check below.
        var available = { false }
        // Every logged line re-evaluates availability, so events such as a finished request enable
        // or disable Show without separate wiring.
        val log = { line: String ->
            events.append(if (events.text.isEmpty()) line else "\n" + line)
            showButton.isEnabled = available()
        }
        // Registered before the controllers are built, so events for this placement can reach the
        // row from the start.
        logs[placement.id] = log
        // Destructures the controller's three function references, so the shared code below wires
        // interstitial and rewarded rows the same way.
        val (request, show, isAvailable) = when (placement.adType) {
            Constants.AdType.INTERSTITIAL -> InterstitialAdController(placement, context, log).let { Triple(it::request, it::show, it::isAvailable) }
            Constants.AdType.REWARDED -> RewardedAdController(placement, context, log).let { Triple(it::request, it::show, it::isAvailable) }
            Constants.AdType.BANNER -> {
                // Show requests the banner when it has none (the first time, or after its destroy), else shows it again.
                var requested = false
                // Banners are always showable, so logging never disables their Show button.
                available = { true }
                requestButton.visibility = View.GONE
                showButton.text = getString(R.string.fb_ts_placement_show, placement.name)
                showButton.setOnClickListener {
                    // "Requesting" is logged only on the first show since creation or the last
                    // destroy. Show, show, destroy, show logs it twice.
                    if (!requested) log(getString(R.string.fb_ts_placement_requesting))
                    requested = true
                    // Called on every click, whether it is a first request or a reshow.
                    Banner.show(placement.idString, InternalBannerOptions(), activity)
                }
                row.findViewById<Button>(R.id.fb_ts_placement_hide).apply {
                    visibility = View.VISIBLE
                    text = getString(R.string.fb_ts_placement_hide, placement.name)
                    setOnClickListener {
                        Banner.hide(placement.idString)
                        log(getString(R.string.fb_ts_placement_hidden))
                    }
                }
                row.findViewById<Button>(R.id.fb_ts_placement_destroy).apply {
                    visibility = View.VISIBLE
                    text = getString(R.string.fb_ts_placement_destroy, placement.name)
                    setOnClickListener {
                        Banner.destroy(placement.idString)
                        // Reset, so the next show logs a new request.
                        requested = false
                        log(getString(R.string.fb_ts_placement_destroyed))
                    }
                }
                // Returns early so the shared wiring below cannot overwrite the banner's Show
                // listener or texts.
                return row
            }
            else -> {
                // Other ad types list their details with no actions.
                requestButton.visibility = View.GONE
                showButton.visibility = View.GONE
                return row
            }
        }
        available = isAvailable
        // The initial state is the controller's availability when the row is built.
        showButton.isEnabled = available()
        requestButton.text = getString(R.string.fb_ts_placement_request, placement.name)
        showButton.text = getString(R.string.fb_ts_placement_show, placement.name)
        requestButton.setOnClickListener { request() }
        showButton.setOnClickListener {
            // show returns a future of the AdDisplay; on the main thread its display is watched,
            // and a null display logs nothing.
            show(activity).addListener({ display, _ -> display?.let { watch(context, it, log) } }, ServiceLocator.mainThreadExecutor)
        }
        return row
    }

    /** Lists the show's display events: shown or its failure, the billable impression, each click and the reward. */
    private fun watch(context: Context, display: AdDisplay, log: (String) -> Unit) {
        // All listeners run on the main thread because log updates views.
        val main = ServiceLocator.mainThreadExecutor
        // Only the first display event is logged; a null result is logged as a failure with a null
        // message.
        display.displayEventStream.firstEventFuture.addListener({ result, _ ->
            log(if (result?.isSuccess == true) context.getString(R.string.fb_ts_placement_shown)
                else context.getString(R.string.fb_ts_placement_show_failed, result?.errorMessage))
        }, main)
        display.billableImpressionListener.addListener({ billable, _ ->
            if (billable == true) log(context.getString(R.string.fb_ts_placement_impression))
        }, main)
        display.clickEventStream.addListener({ log(context.getString(R.string.fb_ts_placement_clicked)) }, main)
        // The reward is logged whatever its value, so a false reward appears too.
        display.rewardListener.addListener({ rewarded, _ -> log(context.getString(R.string.fb_ts_placement_rewarded, rewarded)) }, main)
    }
}
