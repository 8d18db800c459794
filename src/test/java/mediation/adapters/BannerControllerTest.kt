package mediation.adapters

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import backend.BackendStandIn
import com.fyber.FairBid
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BannerControllerTest {
    private fun file(text: String) = File.createTempFile("backend", ".json").apply { writeText(text) }

    /**
     * The ad unit reuses the placement id as its own id and points at /auction. For example,
     * placement(202) gives placement 202, named B202, with ad unit 202 and an empty configuration.
     */
    private fun placement(id: Int, configuration: String = "{}") =
        """{"id": $id, "name": "B$id", "ad_type": "banner", "ad_units": [{"id": $id, "url": "/auction", "configuration": $configuration}]}"""

    /**
     * The first file is the SDK config: one network and placements 201 to 204, where only 201
     * refreshes, every 1 s. The second is the auction answer, an exchange winner priced at 1.5.
     */
    private val backend = BackendStandIn(
        file("""{"networks": [{"name": "fyber_marketplace"}], "placements": [${placement(201, """{"refresh_interval": 1}""")},
            ${placement(202)}, ${placement(203)}, ${placement(204)}]}"""),
        file("""{"winner": {"source": "exchange", "instance_id": "spot-1", "price": 1.5, "ad": {"creative": "c"}}}""")
    ).start()

    private val activity = AdapterTestSupport.activity()

    private fun startSdk() {
        FairBid.start("1234", activity)
        ServiceLocator.contextReference.setActivity(activity)
        // Once mediationAnalysis is set, the remaining rounds skip their idle, so this waits at
        // most 100 double rounds.
        repeat(100) { if (ServiceLocator.adapterStatusRepository.mediationAnalysis == null) AdapterTestSupport.idle(2) }
    }

    /**
     * Only direct children of android.R.id.content are searched, and only the first BannerView
     * with a matching placementId is returned.
     */
    private fun bannerView(placementId: Int): BannerView? = activity.findViewById<ViewGroup>(android.R.id.content).let { content ->
        (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<BannerView>().firstOrNull { it.placementId == placementId }
    }

    private fun waitFor(condition: () -> Boolean) {
        // This allows up to 300 single idle rounds, each with a 10 ms sleep, before failing.
        repeat(300) { if (condition()) return else AdapterTestSupport.idle(1) }
        throw AssertionError("The condition was not met")
    }

    /**
     * Returns null both when the placement has no BannerView and when the view holds no ad yet.
     */
    private fun shownAd(placementId: Int): View? = bannerView(placementId)?.takeIf { it.childCount > 0 }?.getChildAt(0)

    private fun show(placementId: Int, position: Int = Gravity.BOTTOM) =
        Banner.show("$placementId", InternalBannerOptions().also { it.position = position }, activity)

    @Test
    fun aBannerIsShownAtTheTopRefreshedHiddenShownAgainAndDestroyed() {
        startSdk()
        show(201, Gravity.TOP)
        waitFor { shownAd(201) != null }
        val view = bannerView(201)!!
        // A top position is applied as TOP combined with CENTER_HORIZONTAL on the view's
        // FrameLayout params.
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        val first = shownAd(201)!!
        assertEquals("FmpNetwork_Banner", first.tag)

        // The ad unit's refresh interval (1 s) brings a new auction and a new ad in the same view.
        waitFor { shownAd(201) !== first }
        // Two or more auction posts for placement 201 show that the refresh sent a new request.
        assertTrue(backend.received.count { it.path == "/auction" && it.body.contains("\"placement_id\":201") } >= 2)
        // The refreshed ad replaces the old one instead of being added next to it.
        assertEquals(1, view.childCount)

        Banner.hide("201")
        AdapterTestSupport.idle()
        // Hiding keeps the BannerView attached and only sets it to GONE. Showing again makes the
        // same view VISIBLE.
        assertEquals(View.GONE, view.visibility)
        show(201, Gravity.TOP)
        AdapterTestSupport.idle()
        assertEquals(View.VISIBLE, view.visibility)

        Banner.destroy("201")
        AdapterTestSupport.idle()
        // After destroy the view is gone from the content children and has no parent.
        assertNull(bannerView(201))
        assertNull(view.parent)
    }

    @Test
    fun aSlotIsFreedOnlyByTheBannerThatHoldsIt() {
        startSdk()
        val refused = mutableListOf<String?>()
        // Only show events for placement 204 are kept, by their error message. Runnable::run
        // delivers each event on the thread that posts it.
        ServiceLocator.mediationManager.statsCollector.eventStream.addListener({ event ->
            (event as? AdEvents.ShowEvent)?.displayResult?.takeIf { event.placementId == 204 }?.let { refused += it.errorMessage }
        }, Runnable::run)

        // Both banners use the default bottom position, so 203 competes for the slot that 202 held
        // before its hide.
        show(202)
        waitFor { shownAd(202) != null }
        Banner.hide("202")
        show(203)
        waitFor { shownAd(203) != null }
        // Shown again at the bottom, the hidden 202 stays hidden: 203 holds the slot now.
        show(202)
        AdapterTestSupport.idle()
        assertEquals(View.GONE, bannerView(202)!!.visibility)
        // 202 was moved out of the bottom slot by its hide: destroying it leaves 203 there.
        Banner.destroy("202")
        show(204)
        AdapterTestSupport.idle()

        // The refused show leaves no BannerView for 204 and keeps 203's ad in place.
        assertNull(bannerView(204))
        assertEquals(listOf("There's already a banner (placement id - 203) at this location. Please destroy it first."), refused)
        assertNotNull(shownAd(203))
    }

    @Test
    fun theTestSuiteTesterReportsNoFill() {
        // An adcolony adapter from the shared startup gives the AdapterContext a real started
        // adapter.
        val adapter = AdapterTestSupport.startAdapters("""[{"name": "adcolony", "app_id": "app"}]""", activity)
            .adapterPool.getAdapter("adcolony", false)!!
        val context = AdapterContext(adapter)
        val noFills = mutableListOf<Any?>()
        // The receiver records each event's obj and returns true.
        EventBus.registerReceiver(10) { noFills += it.obj; true }
        // The banner is loaded with an empty placement id, and the no-fill that arrives carries
        // that same empty string.
        BannerAdapter(AdapterContext.PlacementData(AdapterContext.AdFormat.BANNER, ""), context).loadBanner(FrameLayout(activity))
        waitFor { noFills.isNotEmpty() }
        assertEquals(listOf(""), noFills)
    }
}
