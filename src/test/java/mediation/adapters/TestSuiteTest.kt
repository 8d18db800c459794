/*
 * Drives the test suite end to end under Robolectric. Each test starts a local backend from two
 * JSON files and attaches the Flutter plugin to a host activity through a DartMessenger. It then
 * starts the SDK by a method call and builds the suite's activity from the intent the plugin
 * starts. Screens are read as the flat list of shown texts and worked by tapping a text's nearest
 * clickable view, while backend.received shows which auctions and events went out. Asynchronous
 * results are polled for with waitUntil and then asserted, and ServiceLocator is reached
 * statically, so the class fixes the order its tests run in.
 */
package mediation.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import backend.BackendStandIn
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.sdk.testsuite.views.TestSuiteActivity
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import marketplace.CachedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.DigitalTurbinePlugin
import java.io.File

/**
 * Robolectric supplies the Android framework, so activities, dialogs and views run on the JVM, and
 * its shadows read started intents and the latest dialog.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class TestSuiteTest {
    /**
     * Each call writes its text to a new temporary .json file, which BackendStandIn reads as its
     * config or auction answer.
     */
    private fun file(text: String) = File.createTempFile("backend", ".json").apply { writeText(text) }

    /**
     * The config has three networks and four placements: 201 interstitial with one
     * fyber_marketplace instance, 202 rewarded with none, 203 banner refreshing every 1 s, and 204
     * banner with the unityads instance b-204. Every auction is won by the exchange at 2.5, the
     * net payout the events later show. JUnit builds a new instance per test, so each test starts
     * its own server on a free port, with its own received list.
     */
    private val backend = BackendStandIn(
        file("""{"test_suite_popup_enabled": true, "networks": [{"name": "fyber_marketplace"}, {"name": "applovin"}, {"name": "unityads", "game_id": "g"}], "placements": [
            {"id": 201, "name": "Inter", "ad_type": "interstitial", "ad_units": [{"id": 1, "url": "/auction",
             "instances": [{"network": "fyber_marketplace", "instance_id": "i-201"}]}]},
            {"id": 202, "name": "Reward", "ad_type": "rewarded", "ad_units": [{"id": 2, "url": "/auction"}]},
            {"id": 203, "name": "Strip", "ad_type": "banner", "ad_units": [{"id": 3, "url": "/auction", "configuration": {"refresh_interval": 1}}]},
            {"id": 204, "name": "Box", "ad_type": "banner", "ad_units": [{"id": 4, "url": "/auction", "instances": [{"network": "unityads", "instance_id": "b-204"}]}]}]}"""),
        file("""{"winner": {"source": "exchange", "instance_id": "spot-1", "price": 2.5, "ad": {"creative": "c"}}}""")
    ).start()

    /**
     * The host activity from which the plugin starts other activities; shadowOf(activity) later
     * reads what it started.
     */
    private val activity = AdapterTestSupport.activity()
    /**
     * The plugin is attached to the engine before the activity, the order Flutter uses; the
     * messenger is the only handle the tests keep.
     */
    private val messenger = DartMessenger().also { messenger ->
        DigitalTurbinePlugin().apply {
            onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(messenger))
            onAttachedToActivity(object : ActivityPluginBinding {
                override fun getActivity(): Activity = activity
            })
        }
    }

    /**
     * Sends a method call on the digitalTurbine channel with string arguments and drops the reply;
     * results are read from the SDK and the screens instead.
     */
    private fun call(method: String, vararg args: Pair<String, String>) =
        messenger.sendToPlatform("digitalTurbine", MethodCall(method, mapOf(*args))) {}

    /** Starts the SDK from the plugin, as the app does, and waits for the analysis of its networks. */
    private fun start() {
        // The appId given here is what the main screen later shows as App ID: 1234.
        call("initializeFairBid", "appId" to "1234", "userId" to "user-1")
        // The suite's issue counts come from this analysis, so nothing is opened before it exists.
        waitUntil { ServiceLocator.adapterStatusRepository.mediationAnalysis != null }
        AdapterTestSupport.idle()
    }

    /** Opens the test suite from the plugin and runs the activity that it starts. */
    private fun openTestSuite(): Activity {
        start()
        call("showFairBidTestSuite")
        // Robolectric does not launch started activities, so the intent is taken from the host and
        // the suite activity is built and set up by hand.
        val intent = shadowOf(activity).nextStartedActivity
        val suite = Robolectric.buildActivity(TestSuiteActivity::class.java, intent).setup().get()
        AdapterTestSupport.idle()
        return suite
    }

    /**
     * Walks depth-first over shown views only, so a hidden subtree drops out and later indices
     * shift; Buttons are TextViews, so their labels are in the list too.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun Activity.texts() = texts(findViewById(android.R.id.content))

    /**
     * Polls up to 100 times, calling AdapterTestSupport.idle(2) whenever done() is false; it never
     * fails by itself, so each caller asserts afterwards.
     */
    private fun waitUntil(done: () -> Boolean) = repeat(100) { if (!done()) AdapterTestSupport.idle(2) }

    /** The events listed under the placement whose name is at the index, once they hold the line. */
    private fun Activity.events(index: Int, line: String): String {
        // The events text sits four texts after the name, past the ID line and the Request and
        // Show buttons; with Inter at index 10, for example, it is texts()[14].
        waitUntil { texts()[index + 4].lines().contains(line) }
        return texts()[index + 4]
    }

    private fun Activity.tap(text: String) {
        // Depth-first search for the first TextView whose text equals the label exactly.
        fun find(view: View): View? = if (view is TextView && view.text == text) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        var view = find(findViewById(android.R.id.content))!!
        // Climbs from the label to the first clickable view, so a label inside a clickable row
        // clicks the row.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        AdapterTestSupport.idle()
    }

    @Test
    fun theTestSuiteOpensFromThePluginWithTheAppIdAndTheNetworks() {
        val opened = mutableListOf<Boolean>()
        // The launcher's listener records each open; exactly one true is expected.
        ServiceLocator.testSuiteLauncher.openedListener = { opened.add(it) }
        val suite = openTestSuite()
        assertEquals(listOf(true), opened)
        val main = suite.texts()
        // 3 of 3: all three configured networks report issues in this setup.
        assertTrue(main.containsAll(listOf("SDK version: 3.41.2", "App ID: 1234", "Issues found", "3 of 3 networks have issues. Tap to see them.")))

        // Tapping the issues line opens the networks screen.
        suite.tap("Issues found")
        val networks = suite.texts()
        // Sorted by name; each with its adapter's version and its issues.
        assertEquals(listOf("Networks", "AppLovin", "Version 12.1.0"), networks.take(3))
        // AppLovin has no SDK key in the config, hence the null credential.
        assertTrue(networks[3].startsWith("Credentials are missing: SDK key: null\nThe adapter did not start"))
        // fyber_marketplace is listed as DT Exchange, after AppLovin by name.
        assertEquals(listOf("DT Exchange", "Version 8.3.1"), networks.subList(4, 6))
        assertTrue(networks[6].startsWith("Activities missing from the manifest: com.fyber.inneractive"))

        // Back returns from the networks screen to the main one; Close then finishes the activity.
        suite.onBackPressed()
        AdapterTestSupport.idle()
        assertTrue(suite.texts().contains("App ID: 1234"))
        suite.tap("Close")
        assertTrue(suite.isFinishing)
    }

    @Test
    fun aTestRequestAndShowFromThePlacementsScreen() {
        val suite = openTestSuite()
        suite.tap("Placements")
        val placements = suite.texts()
        // Each row shows its name and an ID line, and the interstitial's ID line also lists its
        // instance; the banner row has no Request button.
        assertTrue(placements.containsAll(listOf("Inter", "ID 201, INTERSTITIAL\nfyber_marketplace: i-201", "Strip", "ID 203, BANNER")))
        assertFalse(placements.contains("Request Strip"))

        val inter = placements.indexOf("Inter")
        // The request's own auctions: the exchange fallback's (second price) goes out beside each, and is not waited for.
        val auctions = { backend.received.count { it.path == "/auction" && it.body.contains("\"placement_id\":201") && it.body.contains("\"second_price\":false") } }
        suite.tap("Request Inter")
        suite.events(inter, "Available: DT Exchange, net payout 2.5")
        // first covers every first-price auction of one request, so two requests must give exactly
        // twice it; if one request sends 1 auction, 2 are expected after the second tap.
        val first = auctions()
        suite.tap("Request Inter")
        // A test-suite request never reuses the earlier fill: each one goes to the auction.
        waitUntil { auctions() == 2 * first }
        assertEquals(2 * first, auctions())
        // Test-suite requests carry test_suite true and auto_request false in the auction body.
        assertTrue(backend.received.any { it.body.contains("\"placement_id\":201,\"auto_request\":false,\"test_suite\":true") })
        suite.tap("Show Inter")
        suite.events(inter, "Shown")
        // The last shown marketplace CachedAd is clicked and closed in place of a user.
        CachedAd.lastShown!!.click()
        CachedAd.lastShown!!.close()
        val interEvents = suite.events(inter, "Closed").lines()
        // Only the first three events are fixed in order; the rest are checked just to be present.
        assertEquals(listOf("Requesting", "Waterfall started", "Available: DT Exchange, net payout 2.5"), interEvents.take(3))
        assertTrue(interEvents.containsAll(listOf("Shown", "Billable impression", "Clicked", "Closed")))

        val reward = placements.indexOf("Reward")
        // Show is tapped before any request, so its failure must be the first event line.
        suite.tap("Show Reward")
        suite.tap("Request Reward")
        suite.events(reward, "Available: DT Exchange, net payout 2.5")
        suite.tap("Show Reward")
        suite.events(reward, "Shown")
        CachedAd.lastShown!!.close()
        val rewardEvents = suite.events(reward, "Rewarded: true").lines()
        assertEquals("Show failed: The placement has not been requested", rewardEvents.first())
        assertTrue(rewardEvents.containsAll(listOf("Shown", "Rewarded: true", "Closed")))
    }

    @Test
    fun bannerPlacementShownRefreshedHiddenAndDestroyedFromItsRow() {
        val suite = openTestSuite()
        suite.tap("Placements")
        // The banner row's events come after its Show, Hide and Destroy buttons: one text further than the other rows'.
        val strip = suite.texts().indexOf("Strip") + 1
        val content = suite.findViewById<ViewGroup>(android.R.id.content)
        // The BannerView is looked for among the content view's direct children and is null once
        // destroyed.
        val banner = { (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<BannerView>().firstOrNull() }
        suite.tap("Show Strip")
        suite.events(strip, "Shown")
        // One child: the loaded ad inside the banner view.
        assertEquals(1, banner()!!.childCount)
        // The ad unit's refresh interval (1 s) brings a new ad.
        suite.events(strip, "Refreshed")
        suite.tap("Hide Strip")
        assertEquals(View.GONE, banner()!!.visibility)
        suite.tap("Show Strip")
        assertEquals(View.VISIBLE, banner()!!.visibility)
        suite.tap("Destroy Strip")
        assertNull(banner())
        val steps = listOf("Requesting", "Shown", "Refreshed", "Hidden", "Destroyed")
        // Filtering to these steps drops lines such as Available. The Shown after Refreshed comes
        // before the Hide tap, so the refresh reports its own Shown, and the last Shown follows
        // the second Show tap.
        assertEquals(listOf("Requesting", "Shown", "Refreshed", "Shown", "Hidden", "Shown", "Destroyed"),
            suite.events(strip, "Destroyed").lines().filter { it in steps })
    }

    @Test
    fun bannerInstanceLoadedAndRemovedFromTheNetworksScreen() {
        val suite = openTestSuite()
        suite.tap("Issues found")
        // The networks screen offers load and remove buttons for the unityads banner instance of
        // placement 204.
        assertTrue(suite.texts().containsAll(listOf("unityads: b-204", "Load banner b-204", "Remove banner b-204")))
        suite.tap("Load banner b-204")
        // The instance's status line is the last shown text.
        waitUntil { suite.texts().last().contains("FILL") }
        assertEquals("Fetching: false, displayed: true, result: FILL, error: null", suite.texts().last())
        // The loaded banner sits in the suite's instance container.
        assertEquals(1, suite.findViewById<FrameLayout>(com.fyber.fairbid.sdk.R.id.fb_ts_banner_instance_container).childCount)

        suite.tap("Remove banner b-204")
        assertEquals("Fetching: false, displayed: false, result: FILL, error: null", suite.texts().last())
        // Removal is seen at the backend as an event with event_id 4001 naming instance b-204.
        val destroyed = { backend.received.any { it.body.contains("\"event_id\":4001") && it.body.contains("\"instance_id\":\"b-204\"") } }
        waitUntil(destroyed)
        assertTrue(destroyed())
    }

    /** Runs first (the class's methods run by name), so that its start is the one that shows the popup. */
    @Test
    fun aPopupAfterTheStartTellsTheIssuesUntilItIsDismissedForever() {
        start()
        // The popup comes after the start asynchronously, so it is polled for.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val popup = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("3 of 3 networks have issues.", shadowOf(popup).message.toString())
        // The positive button opens the test suite activity from the host.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AdapterTestSupport.idle()
        assertEquals(TestSuiteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val launcher = ServiceLocator.testSuiteLauncher
        // Calling the launcher directly shows the popup again, and its neutral button dismisses it
        // for good.
        launcher.showPopupIfNeeded(activity, ServiceLocator.mediationConfig)
        AdapterTestSupport.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        AdapterTestSupport.idle()
        // Clearing the shadow's record means any dialog seen after this was shown by the second
        // call.
        ShadowDialog.reset()
        launcher.showPopupIfNeeded(activity, ServiceLocator.mediationConfig)
        AdapterTestSupport.idle()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
