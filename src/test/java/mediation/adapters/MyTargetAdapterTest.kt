/*
 * Starts the adapter registered as "mytarget" and fetches an interstitial, a rewarded and a banner
 * ad by slot number. It shows each one, clicks and dismisses the ad object, and compares the
 * completed AdDisplay futures with expected flags. It then checks a PmnAd fetch and the
 * programmatic session's signal data. The second test checks the failure types for an unknown ad
 * type and for an empty slot.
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
class MyTargetAdapterTest {
    /**
     * One activity per test instance, passed to startAdapters; the banner view is later set as its
     * content before being clicked.
     */
    private val activity = AdapterTestSupport.activity()

    private fun start(): NetworkAdapter =
        AdapterTestSupport.startAdapters("""[{"name": "mytarget"}]""", activity).adapterPool.getAdapter("mytarget", false)!!

    /**
     * Reads displayed, impression, click, reward and close through getOrDefault(false) and trims
     * the list to the number of flags given, so passing three flags leaves reward and close
     * uncompared.
     */
    private fun assertEvents(display: AdDisplay, vararg events: Boolean) = assertEquals(events.toList(), listOf(
        display.adDisplayedListener, display.billableImpressionListener, display.clickEventStream.firstEventFuture,
        display.rewardListener, display.closeListener).map { it.getOrDefault(false) }.take(events.size))

    @Test
    fun startsFetchesAndShowsEachAdType() {
        val adapter = start()
        assertTrue(adapter.adapterStarted.getOrDefault(false))
        val interstitial = fetch(adapter, AdType.INTERSTITIAL, "11").cachedAd as MyTargetCachedInterstitialAd
        var display = interstitial.show()
        // Here the close is played through dismiss() on the network's interstitial object.
        interstitial.interstitial.run { click(); dismiss() }
        // No reward is expected from an interstitial, so the fourth flag is false while the close
        // still arrives.
        assertEvents(display, true, true, true, false, true)

        val rewarded = fetch(adapter, AdType.REWARDED, "12").cachedAd as MyTargetCachedRewardedAd
        display = rewarded.show()
        rewarded.rewardedAd.run { click(); dismiss() }
        assertEvents(display, true, true, true, true, true)

        val banner = fetch(adapter, AdType.BANNER, "13").cachedAd as MyTargetCachedBannerAd
        display = banner.show()
        activity.setContentView(display.displayEventStream.firstEventFuture.get()!!.bannerWrapper!!.realBannerView)
        idle()
        // The banner's view is read through value and clicked only after it became the activity's
        // content and idle() ran.
        banner.view.value.click()
        assertEvents(display, true, true, true)

        // A rewarded fetch with PmnAd markup on slot "14" must succeed on the programmatic path.
        assertTrue(AdapterTestSupport.await(adapter.fetch(FetchOptions("mytarget", AdType.REWARDED, "14", pmnAd = PmnAd("<ad/>"))))!!.isSuccess)
        val session = (adapter as ProgrammaticNetworkAdapter)
            .getProgrammaticSessionInfo(NetworkModel("mytarget", "11", AdType.INTERSTITIAL, 1.0), MediationRequest(AdType.INTERSTITIAL, 1))!!
        // Signal data for an interstitial session must begin with "mytarget-".
        assertTrue(session.signalData!!.startsWith("mytarget-"))
    }

    @Test
    fun failsForAnUnsupportedTypeOrWithoutASlot() {
        val adapter = start()
        // An unknown ad type fails as UNKNOWN; a banner with an empty slot fails as
        // CONFIGURATION_ERROR.
        assertEquals(RequestFailure.UNKNOWN, fetch(adapter, AdType.UNKNOWN, "11").fetchFailure!!.errorType)
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.BANNER, "").fetchFailure!!.errorType)
    }
}
