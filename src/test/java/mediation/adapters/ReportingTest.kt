/*
 * Starts the SDK once per test instance against a single BackendStandIn shared by the class, then
 * checks what reaches it. It covers the event ids for a start, a request and a show; the winner's
 * tracking paths; the screenshot event after a click on a full-screen ad; the one-at-a-time
 * sending of queued events; and a single crash report. Tests read the backend's received calls and
 * poll for them with waitFor.
 */
package mediation.adapters

import backend.BackendStandIn
import com.fyber.FairBid
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.request.MediationRequest
import com.vungle.warren.Vungle
import com.vungle.warren.ui.VungleActivity
import marketplace.CachedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Reporting as the SDK joins it: its events, the show's tracking addresses and crash reports, at the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportingTest {
    private val activity = AdapterTestSupport.activity()

    init {
        // The backend's URL is put in the system property before the start, so the SDK's calls
        // reach BackendStandIn.
        System.setProperty(BackendStandIn.URL_PROPERTY, backend.url)
        // The recording handler is installed only while the default handler is not an
        // UncaughtExceptionHandlerWrapper, so a later test instance does not replace a wrapper
        // already in place.
        if (Thread.getDefaultUncaughtExceptionHandler() !is UncaughtExceptionHandlerWrapper) {
            Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        }
        FairBid.start("1234", activity)
        ServiceLocator.contextReference.setActivity(activity)
        // Up to 100 rounds of idle(2) run while mediation analysis is still null; the test goes on
        // after that either way.
        repeat(100) { if (ServiceLocator.adapterStatusRepository.mediationAnalysis == null) AdapterTestSupport.idle(2) }
    }

    private fun events() = backend.received.filter { it.path == "/event" }

    /**
     * Checks the condition up to 200 times with idle(1) between checks, and fails with the given
     * name if it never holds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(200) { if (condition()) return else AdapterTestSupport.idle(1) }
        throw AssertionError("Not received: $what")
    }

    /**
     * Requests and shows the placement, then clicks and closes the ad through CachedAd.lastShown.
     */
    private fun requestAndShow(adType: AdType, placementId: Int) {
        AdapterTestSupport.await(ServiceLocator.mediationManager.request(MediationRequest(adType, placementId)))
        AdapterTestSupport.await(ServiceLocator.mediationManager.show(placementId, adType, null))
        AdapterTestSupport.idle()
        CachedAd.lastShown!!.click()
        CachedAd.lastShown!!.close()
    }

    /**
     * Keeps the event calls for one placement and reads the number after "event_id":; a body
     * containing "event_id":3014 gives 3014, and a body without one fails on !!.
     */
    private fun eventIds(placementId: Int) = events().filter { it.body.contains("\"placement_id\":$placementId") }
        .map { Regex("\"event_id\":(\\d+)").find(it.body)!!.groupValues[1].toInt() }

    @Test
    fun theEventsOfAStartARequestAndAShowArriveAtTheBackend() {
        requestAndShow(AdType.INTERSTITIAL, 301)
        // request, fill, show attempt, instance show, show success, click, close
        val expected = listOf(2000, 2005, 3000, 3001, 3010, 3014, 3015)
        waitFor("the events of the show") { eventIds(301).containsAll(expected) }
        // The start event 1000 must carry its id in the x-fairbid-eventid header and list both
        // configured networks in the order the config gives them.
        val start = events().first { it.body.contains("\"event_id\":1000") }
        assertEquals("1000", start.headers["x-fairbid-eventid"])
        assertTrue(start.body.contains("\"networks\":[\"fyber_marketplace\",\"vungle\"]"))
        // The config disables the waterfall audit event.
        assertTrue(2001 !in eventIds(301))
    }

    @Test
    fun aShowCallsTheWinnersImpressionClickAndCompletionAddresses() {
        // Counts calls to each of the three tracking paths, in the order impression, click,
        // completion.
        fun calls() = listOf("impression", "click", "completion").map { path -> backend.received.count { it.path == "/track/$path" } }
        val before = calls()
        requestAndShow(AdType.REWARDED, 302)
        // The three calls go out on the SDK's executor, each on its own task: all three are waited for.
        waitFor("the impression, click and completion") { calls().zip(before).all { (now, was) -> now > was } }
        // Each path must have been called exactly once more: counts of 0, 0, 0 before must now be
        // 1, 1, 1.
        assertEquals(before.map { it + 1 }, calls())
        val completion = backend.received.last { it.path == "/track/completion" }
        // The completion call's body must carry a hash_value string and a timestamp.
        assertTrue(completion.body.contains("\"hash_value\":\"") && completion.body.contains("\"timestamp\":"))
        waitFor("the completion event") { 3016 in eventIds(302) }
    }

    @Test
    fun aClickOnAFullScreenAdSendsItsScreenshot() {
        AdapterTestSupport.await(ServiceLocator.mediationManager.request(MediationRequest(AdType.INTERSTITIAL, 303)))
        AdapterTestSupport.await(ServiceLocator.mediationManager.show(303, AdType.INTERSTITIAL, null))
        // A VungleActivity becomes the current activity before instance v1 is clicked, so the
        // click happens on a full-screen ad activity.
        val adActivity = Robolectric.buildActivity(VungleActivity::class.java).setup().get()
        ServiceLocator.contextReference.setActivity(adActivity)
        Vungle.clickAd("v1")
        waitFor("the screenshot") { 4000 in eventIds(303) }
        val shot = events().single { it.body.contains("\"event_id\":4000") }.body
        // The config asks for png screenshots, and the event must name that format along with
        // click as its trigger.
        assertTrue(shot.contains("\"triggered_by\":\"click\"") && shot.contains("\"screenshot_format\":\"png\""))
    }

    @Test
    fun queuedEventsGoOutOneAtATimeEachAfterTheReplyToTheOneBefore() {
        // The sender's tasks wait here, so that the test runs them in turn.
        val tasks = ArrayDeque<Runnable>()
        // execute only queues the command, so nothing runs until the loop below.
        val held = object : ScheduledThreadPoolExecutor(1) { override fun execute(command: Runnable) { tasks.add(command) } }
        val sender = QueuingEventSender(EventSender(QueueExecutor(held)), held, PauseAwareTask.ContextAndExecutor(ServiceLocator.contextReference, held))
        (1L..3L).forEach { sender.sendEvent(AnalyticsEvent(AnalyticsEventType.BANNER_HIDE, it), false) }
        // Three events were sent, but only one task is queued: the next send waits for the reply
        // to the one before.
        assertEquals(1, tasks.size)
        while (tasks.isNotEmpty()) tasks.removeFirst().run()
        // Each event's timestamp is its index, read as the single digit before a comma, so the
        // bodies must arrive in the order 1, 2, 3.
        assertEquals(listOf("1", "2", "3"), events().mapNotNull { Regex("\"event_timestamp\":(\\d),").find(it.body)?.groupValues?.get(1) })
    }

    @Test
    fun aCrashIsReportedOnceAndHandedOnOnce() {
        val crash = IllegalStateException("crash-1")
        // Two different crashes go to whatever default handler is now in place.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("crash-2"))
        waitFor("the crash report") { events().any { it.body.contains("crash-1") } }
        AdapterTestSupport.idle()
        // Only one crash event 1001 is sent, and only the first throwable reaches the handler
        // installed in init.
        assertEquals(1, events().count { it.body.contains("\"event_id\":1001") })
        assertEquals(listOf(crash), handedOn)
    }

    companion object {
        /**
         * Kept in the companion because each test gets its own instance, while the handler
         * installed in init may stay the default across them.
         */
        val handedOn = mutableListOf<Throwable>()
        /** The winner's tracking addresses are paths on the backend. */
        private val auction = File.createTempFile("auction", ".json").apply {
            writeText("""{"winner": {"source": "exchange", "instance_id": "s", "price": 2.5, "ad": {}, "tracking_urls":
                {"impression": "/track/impression", "click": "/track/click", "completion": "/track/completion"}}}""")
        }
        /** One backend for the class, as the SDK starts once. */
        val backend = BackendStandIn(File.createTempFile("config", ".json").apply {
            // Event 2001 is disabled, placements 301 and 302 use /auction, and 303 is a waterfall
            // with the single instance v1; screenshots are png at most 64 wide and, for
            // interstitials, 64 high, enabled for "vungle" interstitials with a delay of 10.
            writeText("""{"sdk_configuration": {"events": {"disabled_events": [2001]}}, "networks": [{"name": "fyber_marketplace"},
                {"name": "vungle", "app_id": "app"}], "placements": [{"id": 301, "name": "I", "ad_type": "interstitial", "ad_units": [{"id": 1, "url": "/auction"}]},
                {"id": 302, "name": "R", "ad_type": "rewarded", "ad_units": [{"id": 2, "url": "/auction"}]},
                {"id": 303, "name": "V", "ad_type": "interstitial", "ad_units": [{"id": 3, "instances": [
                 {"network": "vungle", "instance_id": "v1", "pricing_value": 1.0}]}]}],
                "ad_transparency_configuration": {"screenshots": {"format": "png", "max_width": 64,
                 "configs": {"interstitial": {"max_height": 64}}, "vungle": {"interstitial": {"enabled": true, "delay": 10}}}}}""")
        }, auction).start()
    }
}
