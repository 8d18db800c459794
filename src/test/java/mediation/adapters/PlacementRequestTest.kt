/*
 * Runs whole placement requests and shows through the SDK's mediation manager against
 * BackendStandIn, whose recorded calls are read through received. It covers auction fills,
 * rewarded and banner shows, reuse of a fill within its cooldown, capping after a show, and
 * waterfall order with its fallback mode. It also covers the automatic re-request after a close
 * and the closing of an ad left on display. Two tests build ExpirableAuctionWrapper and
 * OnScreenAdTracker directly on their own executors; because they never touch manager, the SDK is
 * not started for them.
 */
package mediation.adapters

import android.app.Activity
import android.os.Looper
import backend.BackendStandIn
import com.fyber.FairBid
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.request.MediationRequest
import marketplace.CachedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.ScheduledThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
class PlacementRequestTest {
    /**
     * Each JSON text is written to its own temp file, and the two files are handed to
     * BackendStandIn.
     */
    private fun file(text: String) = File.createTempFile("backend", ".json").apply { writeText(text) }

    /**
     * Placement 106 is a waterfall of three instances priced 3.0, 2.0 and 1.0 with fallback_mode
     * 0, and 107 holds only "video" with fallback_mode 2; 101 to 103, 108 and 109 use /auction,
     * and 104 adds a capping of one per 3600 and a fill_cooldown_time of 120.
     */
    private val backend = BackendStandIn(
        file("""{"networks": [{"name": "fyber_marketplace"}, {"name": "unityads", "game_id": "4321"}, {"name": "ironsource"}], "placements": [
            {"id": 106, "name": "Waterfall", "ad_type": "interstitial", "ad_units": [{"id": 6, "fallback_mode": 0, "instances": [
             {"network": "unityads", "instance_id": "", "pricing_value": 3.0}, {"network": "ironsource", "instance_id": "is1", "pricing_value": 2.0},
             {"network": "unityads", "instance_id": "video", "pricing_value": 1.0}]}]},
            {"id": 107, "name": "No fallback", "ad_type": "interstitial", "ad_units": [{"id": 7, "fallback_mode": 2, "instances": [
             {"network": "unityads", "instance_id": "video", "pricing_value": 1.0}]}]},
            {"id": 101, "name": "Interstitial", "ad_type": "interstitial", "ad_units": [{"id": 1, "url": "/auction"}]},
            {"id": 104, "name": "Capped", "ad_type": "interstitial", "capping": [{"count": 1, "period": 3600}],
             "ad_units": [{"id": 4, "url": "/auction", "configuration": {"fill_cooldown_time": 120}}]},
            {"id": 108, "name": "Auto", "ad_type": "interstitial", "ad_units": [{"id": 8, "url": "/auction"}]},
            {"id": 109, "name": "Test suite", "ad_type": "interstitial", "ad_units": [{"id": 9, "url": "/auction"}]},
            {"id": 102, "name": "Rewarded", "ad_type": "rewarded", "ad_units": [{"id": 2, "url": "/auction"}]},
            {"id": 103, "name": "Banner", "ad_type": "banner", "ad_units": [{"id": 3, "url": "/auction"}]}]}"""),
        file("""{"winner": {"source": "exchange", "instance_id": "spot-1", "price": 2.5, "ad": {"creative": "c"}}}""")
    ).start()

    private val activity = AdapterTestSupport.activity()

    /**
     * Lazy, so the SDK starts on a test's first request or show; the activity is set on the
     * ServiceLocator's context reference, and up to 100 rounds of idle(2) run while the mediation
     * analysis is still null, after which the manager is returned either way.
     */
    private val manager by lazy {
        FairBid.start("1234", activity)
        ServiceLocator.contextReference.setActivity(activity)
        repeat(100) { if (ServiceLocator.adapterStatusRepository.mediationAnalysis == null) AdapterTestSupport.idle(2) }
        ServiceLocator.mediationManager
    }

    /**
     * Both helpers await the manager's future and fail through !! if it yields null.
     */
    private fun request(adType: AdType, placementId: Int) =
        AdapterTestSupport.await(manager.request(MediationRequest(adType, placementId)))!!

    private fun show(adType: AdType, placementId: Int) = AdapterTestSupport.await(manager.show(placementId, adType, null))!!

    @Test
    fun anInterstitialIsRequestedThroughTheAuctionAndShown() {
        val fill = request(AdType.INTERSTITIAL, 101)
        assertTrue(fill.hasSuccessfulNetworkResult())
        assertEquals(PlacementFillContext.FillSource.AUCTION, fill.fillSource)
        // 2.5 is the winner's price in the auction reply file, so the fill's CPM must match it
        // exactly.
        assertEquals(2.5, fill.networkResult!!.cpm, 0.0)
        // The auction call's body must name placement 101.
        assertTrue(backend.received.any { it.path == "/auction" && it.body.contains("\"placement_id\":101") })

        val display = show(AdType.INTERSTITIAL, 101)
        AdapterTestSupport.idle()
        assertSame(DisplayResult.SUCCESS, display.displayEventStream.firstEventFuture.get())
        assertTrue(display.billableImpressionListener.get())
        // Click and close are driven through CachedAd.lastShown and must come back through the
        // display's futures.
        CachedAd.lastShown!!.click()
        CachedAd.lastShown!!.close()
        assertTrue(display.clickEventStream.firstEventFuture.get())
        assertTrue(display.closeListener.get())
    }

    @Test
    fun aRewardedAdRewardsOnClose() {
        // There is no click here: the close alone must complete both the reward and the close
        // listener.
        request(AdType.REWARDED, 102)
        val display = show(AdType.REWARDED, 102)
        AdapterTestSupport.idle()
        CachedAd.lastShown!!.close()
        assertTrue(display.rewardListener.get())
        assertTrue(display.closeListener.get())
    }

    @Test
    fun aBannerShowsItsViewInItsContainer() {
        request(AdType.BANNER, 103)
        val display = show(AdType.BANNER, 103)
        AdapterTestSupport.idle()
        val result = AdapterTestSupport.await(display.displayEventStream.firstEventFuture)!!
        assertTrue(result.isSuccess)
        // The banner wrapper's view is a ViewGroup that must hold exactly one child.
        assertEquals(1, (result.bannerWrapper!!.realBannerView as android.view.ViewGroup).childCount)
    }

    @Test
    fun aFillIsReusedDuringItsCooldownAndCappingStopsTheNextRequest() {
        val first = request(AdType.INTERSTITIAL, 104)
        // The exchange fallback's auction goes out beside the request's own: it is counted once it has been answered.
        AdapterTestSupport.await(first.exchangeFallback!!.auctionFuture)
        // The auction count is taken only after both auctions were answered, so later requests can
        // be compared with it.
        val auctions = backend.received.count { it.path == "/auction" }
        // Within the cooldown the same fill object comes back rather than a new one.
        assertSame(first, request(AdType.INTERSTITIAL, 104))

        show(AdType.INTERSTITIAL, 104)
        AdapterTestSupport.idle()
        // The one show used the capping's single allowance, so this request gets no fill, and the
        // unchanged auction count shows that no auction was sent.
        val capped = request(AdType.INTERSTITIAL, 104)
        assertFalse(capped.hasSuccessfulNetworkResult())
        assertEquals(auctions, backend.received.count { it.path == "/auction" })
    }

    @Test
    fun theWaterfallAsksItsNetworksInOrderAndTheFallbackModeDecidesTheFill() {
        val fill = request(AdType.INTERSTITIAL, 106)
        assertEquals(PlacementFillContext.FillSource.WATERFALL_FALLBACK, fill.fillSource)
        // The 3.0 instance and "is1" fail, so the fill falls through to the cheapest instance,
        // "video".
        assertEquals("video", fill.networkResult!!.networkModel.instanceId)
        // Sorting by instance id orders the results as the empty id, "is1", "video", so only the
        // last one succeeds.
        assertEquals(listOf(false, false, true), fill.auditResult!!.results.sortedBy { it.networkModel.instanceId }.map { it.fetchResult.isSuccess })
        // ironSource has no app id, so its adapter did not start and is not asked.
        assertEquals("The adapter did not start", fill.auditResult!!.results.single { it.networkModel.instanceId == "is1" }.fetchResult.fetchFailure!!.message)

        // The same "video" instance is used, but under fallback_mode 2 the placement gets no
        // successful result.
        assertFalse(request(AdType.INTERSTITIAL, 107).hasSuccessfulNetworkResult())
    }

    @Test
    fun aFillExpiresAtTheEndOfItsLifetimeUnlessAShowCancelsIt() {
        // The queue collects each callback's name, so the test can wait up to 5 seconds for the
        // next one.
        val events = java.util.concurrent.LinkedBlockingQueue<String>()
        val listener = object : ExpirableAuctionWrapper.ExpirationListener {
            override fun onExpired() { events.add("expired") }
            override fun onCanceled() { events.add("canceled") }
        }
        val executor = java.util.concurrent.ScheduledThreadPoolExecutor(1)
        // This wrapper is given only a start time; completing expirationFuture by hand must be
        // reported as onCanceled.
        val shown = ExpirableAuctionWrapper(Expirable.Timed(System.currentTimeMillis()), com.fyber.fairbid.internal.Utils.Clock(), executor)
        shown.whenExpired(listener)
        shown.expirationFuture.set(null)
        assertEquals("canceled", events.poll(5, java.util.concurrent.TimeUnit.SECONDS))
        // Given a lifetime of 50, this wrapper is left alone and must report onExpired on the
        // shared executor.
        val expiring = ExpirableAuctionWrapper(Expirable.Timed(System.currentTimeMillis(), 50), com.fyber.fairbid.internal.Utils.Clock(), executor)
        expiring.whenExpired(listener)
        assertEquals("expired", events.poll(5, java.util.concurrent.TimeUnit.SECONDS))
    }

    @Test
    fun anInstanceOnScreenCanNotBeFetchedAgainUntilItsAdCloses() {
        val executor = java.util.concurrent.ScheduledThreadPoolExecutor(1)
        // The tracker is bound to the "unityads" network and to this one-thread executor.
        val tracker = OnScreenAdTracker(executor, "unityads")
        val display = com.fyber.fairbid.common.lifecycle.AdDisplay.newBuilder().build()
        tracker.track(com.fyber.fairbid.mediation.display.NetworkModel("unityads", "video", AdType.INTERSTITIAL, 1.0), display)
        display.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        // The tracker hears the display's events on its one thread: a task after them runs once they are heard.
        executor.submit {}.get()
        val instance = com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen.INSTANCE
        // While "video" is on screen only that instance is blocked; another instance id on the
        // same network may still fetch.
        assertFalse(instance.canFetchOnScreen(tracker, "video", AdType.INTERSTITIAL, "unityads"))
        assertTrue(instance.canFetchOnScreen(tracker, "other", AdType.INTERSTITIAL, "unityads"))
        // Completing the close listener, then flushing the executor again, frees the instance.
        display.closeListener.set(true)
        executor.submit {}.get()
        assertTrue(instance.canFetchOnScreen(tracker, "video", AdType.INTERSTITIAL, "unityads"))
    }

    @Test
    fun aClosedAdIsRequestedAgainByItselfButNotATestSuiteOne() {
        // Counts the /auction calls whose body names the given placement.
        fun auctions(placementId: Int) = backend.received.count { it.path == "/auction" && it.body.contains("\"placement_id\":$placementId") }
        for ((placementId, testSuite) in listOf(108 to false, 109 to true)) {
            // 108 is an ordinary request and 109 a test suite request; for each, the exchange
            // fallback's auction is awaited so the count before the show is settled.
            val fill = AdapterTestSupport.await(manager.request(MediationRequest(AdType.INTERSTITIAL, placementId).apply { isTestSuiteRequest = testSuite }))!!
            AdapterTestSupport.await(fill.exchangeFallback!!.auctionFuture)
            val before = auctions(placementId)
            show(AdType.INTERSTITIAL, placementId)
            AdapterTestSupport.idle()
            CachedAd.lastShown!!.close()
            AdapterTestSupport.idle(50)
            // After the close and 50 rounds of idle, 108 must have sent a new auction and 109
            // none: the expected value is the negation of testSuite.
            assertEquals(!testSuite, auctions(placementId) > before)
        }
    }

    @Test
    fun anAdStillOnDisplayWhenTheAppComesBackFromAnotherScreenIsClosed() {
        // This restarter's listeners run where they are called: closing an ad drops it from the
        // restarter's list while the restarter goes through that list.
        val inline = object : ScheduledThreadPoolExecutor(1) { override fun execute(command: Runnable) = command.run() }
        // A separate ContextReference holds the current screen for this restarter, so the test can
        // switch it without touching the SDK's own.
        val screens = ContextReference()
        // Started on the manager's auto-request controller with the inline executor, so its work
        // runs during pause and resume themselves.
        AutoRequestRestarter(manager.autoRequestController, inline).start(activity.application, screens, manager.statsCollector)
        val app = Robolectric.buildActivity(Activity::class.java).setup()
        // Pauses the app, advances the main looper by one second, then resumes it.
        fun backgroundAndBack() {
            app.pause()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            app.resume()
        }
        // A restart that the SDK's own restarter has pending from its start is used up first.
        backgroundAndBack()
        request(AdType.INTERSTITIAL, 108)
        val display = show(AdType.INTERSTITIAL, 108)
        // After the show, a newly built activity becomes the current screen; the ad must still be
        // open at this point.
        screens.setActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        assertFalse(display.closeListener.isDone)
        backgroundAndBack()
        // Only the return from the background closes the ad.
        assertTrue(display.closeListener.isDone)
    }

    @Test
    fun aShowWithoutARequestFails() {
        // Placement 105 is not in the config and was never requested; the show still returns a
        // display, which reports failure and no display.
        val display = show(AdType.BANNER, 105)
        assertFalse(display.displayEventStream.firstEventFuture.get().isSuccess)
        assertFalse(display.adDisplayedListener.get())
    }
}
