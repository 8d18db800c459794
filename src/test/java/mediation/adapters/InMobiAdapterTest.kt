/*
 * Tests the InMobi adapter with an account_id. It fetches and shows both full-screen types through
 * one cached interstitial class and a banner through its view. It also runs a programmatic fetch
 * that carries ad markup, and reads bidder session info. assertEvents compares a prefix of an
 * ordered list of display listeners with the expected flags. Without credentials start fails, and
 * an unknown type or an empty instance fails the fetch.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.PmnAd
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import mediation.adapters.AdapterTestSupport.fetch
import mediation.adapters.AdapterTestSupport.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InMobiAdapterTest {
    /**
     * activity is read only when start runs, after construction has already initialised it.
     */
    private fun start(config: String): NetworkAdapter =
        AdapterTestSupport.startAdapters(config, activity).adapterPool.getAdapter("inmobi", false)!!

    private val activity = AdapterTestSupport.activity()

    /**
     * The order is displayed, billable, click, reward, close, and only as many entries as flags
     * given are compared. Three flags, for instance, check displayed, billable and click and leave
     * reward and close unchecked.
     */
    private fun assertEvents(display: AdDisplay, vararg events: Boolean) = assertEquals(events.toList(), listOf(
        display.adDisplayedListener, display.billableImpressionListener, display.clickEventStream.firstEventFuture,
        display.rewardListener, display.closeListener).map { it.getOrDefault(false) }.take(events.size))

    @Test
    fun startsFetchesAndShowsEachAdType() {
        val adapter = start("""[{"name": "inmobi", "account_id": "acc-1"}]""")
        assertTrue(adapter.adapterStarted.getOrDefault(false))
        for (type in listOf(AdType.INTERSTITIAL, AdType.REWARDED)) {
            // Rewarded ads come back as the same cached interstitial class.
            val ad = fetch(adapter, type, "101").cachedAd as InMobiCachedInterstitialAd
            val display = ad.show().also { idle() }
            ad.interstitial!!.run { click(); close() }
            assertEvents(display, true, true, true, type == AdType.REWARDED, true)
        }
        val banner = fetch(adapter, AdType.BANNER, "102").cachedAd!!
        val display = banner.show()
        // The banner view becomes the activity's content before the looper is idled and the banner
        // clicked.
        activity.setContentView(display.displayEventStream.firstEventFuture.get()!!.bannerWrapper!!.realBannerView)
        idle()
        (banner as InMobiCachedBannerAd).banner!!.click()
        assertEvents(display, true, true, true)

        // A fetch carrying a PmnAd with ad markup is a programmatic fetch, and it succeeds for
        // instance 103.
        val won = AdapterTestSupport.await(adapter.fetch(FetchOptions("inmobi", AdType.REWARDED, "103", pmnAd = PmnAd("<ad/>"))))!!
        assertTrue(won.isSuccess)
        val session = (adapter as ProgrammaticNetworkAdapter)
            .getProgrammaticSessionInfo(NetworkModel("inmobi", "101", AdType.INTERSTITIAL, 1.0), MediationRequest(AdType.INTERSTITIAL, 1))
        // bidderAppId comes from the configured account_id, and the signal data must not be empty.
        assertEquals("acc-1", session.bidderAppId)
        assertTrue(session.signalData!!.isNotEmpty())
    }

    @Test
    fun failsWithoutCredentialsAnUnsupportedTypeOrAnInstance() {
        assertFalse(start("""[{"name": "inmobi"}]""").adapterStarted.getOrDefault(false))
        val adapter = start("""[{"name": "inmobi", "account_id": "acc-1"}]""")
        assertEquals(RequestFailure.INTERNAL, fetch(adapter, AdType.UNKNOWN, "101").fetchFailure!!.errorType)
        // An empty instance fails as CONFIGURATION_ERROR, checked here on a banner fetch.
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.BANNER, "").fetchFailure!!.errorType)
    }
}
