/*
 * Starts the adapter registered as "meta" from a one-entry network list. It fetches an
 * interstitial, a rewarded and a banner ad, shows each, plays a click and a close on the network's
 * ad object, and then checks which lifecycle futures of the returned AdDisplay completed. After
 * that come a fetch carrying a PmnAd and the programmatic session info. The second test checks the
 * failure types for an unknown ad type and for an empty placement.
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetaNetworkAdapterTest {
    /**
     * Built once per test instance and handed to startAdapters; the banner view later becomes its
     * content, so the click lands on an attached view.
     */
    private val activity = AdapterTestSupport.activity()

    private fun start(): NetworkAdapter =
        AdapterTestSupport.startAdapters("""[{"name": "meta"}]""", activity).adapterPool.getAdapter("meta", false)!!

    /**
     * Reads displayed, billable impression, first click, reward and close in that order through
     * getOrDefault(false), then keeps only as many as were passed: the banner's three flags
     * compare displayed, impression and click and leave reward and close unchecked.
     */
    private fun assertEvents(display: AdDisplay, vararg events: Boolean) = assertEquals(events.toList(), listOf(
        display.adDisplayedListener, display.billableImpressionListener, display.clickEventStream.firstEventFuture,
        display.rewardListener, display.closeListener).map { it.getOrDefault(false) }.take(events.size))

    @Test
    fun startsFetchesAndShowsEachAdType() {
        val adapter = start()
        assertTrue(adapter.adapterStarted.getOrDefault(false))
        val interstitial = fetch(adapter, AdType.INTERSTITIAL, "1_2").cachedAd as MetaCachedInterstitialAd
        var display = interstitial.show()
        interstitial.interstitialAd.run { click(); close() }
        // An interstitial grants no reward, so only the fourth flag is false.
        assertEvents(display, true, true, true, false, true)

        val rewarded = fetch(adapter, AdType.REWARDED, "1_3").cachedAd as MetaCachedRewardedVideoAd
        display = rewarded.show()
        rewarded.rewardedVideoAd.run { click(); close() }
        assertEvents(display, true, true, true, true, true)

        val banner = fetch(adapter, AdType.BANNER, "1_4").cachedAd as MetaCachedBannerAd
        display = banner.show()
        activity.setContentView(display.displayEventStream.firstEventFuture.get()!!.bannerWrapper!!.realBannerView)
        idle()
        banner.adView.click()
        assertEvents(display, true, true, true)

        // Fetching with PmnAd markup takes the programmatic path and must succeed for its own
        // instance id.
        assertTrue(AdapterTestSupport.await(adapter.fetch(FetchOptions("meta", AdType.INTERSTITIAL, "1_5", pmnAd = PmnAd("<ad/>"))))!!.isSuccess)
        val session = (adapter as ProgrammaticNetworkAdapter)
            .getProgrammaticSessionInfo(NetworkModel("meta", "1_2", AdType.INTERSTITIAL, 1.0), MediationRequest(AdType.INTERSTITIAL, 1))!!
        // The session info for an interstitial instance must carry signal data that begins with
        // "meta-".
        assertTrue(session.signalData!!.startsWith("meta-"))
    }

    @Test
    fun failsForAnUnsupportedTypeOrWithoutAPlacement() {
        val adapter = start()
        // An AdType.UNKNOWN fetch fails as UNKNOWN, while an empty placement id fails as
        // CONFIGURATION_ERROR.
        assertEquals(RequestFailure.UNKNOWN, fetch(adapter, AdType.UNKNOWN, "1_2").fetchFailure!!.errorType)
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.INTERSTITIAL, "").fetchFailure!!.errorType)
    }
}
