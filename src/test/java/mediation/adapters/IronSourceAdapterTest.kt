/*
 * Tests the IronSource adapter with an app_id. Full-screen ads are driven through static
 * IronSource click and close calls keyed by instance id, and the banner through its layout.
 * assertEvents compares a prefix of an ordered listener list with the expected flags. Without
 * credentials start fails, and an unknown type or an empty instance fails the fetch.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.ironsource.mediationsdk.IronSource
import mediation.adapters.AdapterTestSupport.fetch
import mediation.adapters.AdapterTestSupport.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceAdapterTest {
    private val activity = AdapterTestSupport.activity()

    private fun start(config: String): NetworkAdapter =
        AdapterTestSupport.startAdapters(config, activity).adapterPool.getAdapter("ironsource", false)!!

    /**
     * The order is displayed, click, close, reward, billable, unlike InMobi's, and only as many
     * entries as flags given are compared.
     */
    private fun assertEvents(display: AdDisplay, vararg events: Boolean) = assertEquals(events.toList(), listOf(
        display.adDisplayedListener, display.clickEventStream.firstEventFuture, display.closeListener,
        display.rewardListener, display.billableImpressionListener).map { it.getOrDefault(false) }.take(events.size))

    @Test
    fun startsFetchesAndShowsEachAdType() {
        val adapter = start("""[{"name": "ironsource", "app_id": "key-1"}]""")
        assertTrue(adapter.adapterStarted.getOrDefault(false))
        for ((type, id) in listOf(AdType.INTERSTITIAL to "is-1", AdType.REWARDED to "rv-1")) {
            val display = fetch(adapter, type, id).cachedAd!!.show()
            IronSource.click(id)
            IronSource.close(id)
            idle()
            // Four flags leave the billable impression unchecked for full-screen ads. The reward
            // is true only on the rewarded pass.
            assertEvents(display, true, true, true, type == AdType.REWARDED)
        }
        val banner = fetch(adapter, AdType.BANNER, "bn-1").cachedAd as IronSourceCachedBannerAd
        val display = banner.show()
        activity.setContentView(display.displayEventStream.firstEventFuture.get()!!.bannerWrapper!!.realBannerView)
        idle()
        banner.bannerLayout.click()
        // The banner is expected to report displayed, click and billable, but no close and no
        // reward.
        assertEvents(display, true, true, false, false, true)
    }

    @Test
    fun failsWithoutCredentialsAnUnsupportedTypeOrAnInstance() {
        assertFalse(start("""[{"name": "ironsource"}]""").adapterStarted.getOrDefault(false))
        val adapter = start("""[{"name": "ironsource", "app_id": "key-1"}]""")
        assertEquals(RequestFailure.INTERNAL, fetch(adapter, AdType.UNKNOWN, "is-1").fetchFailure!!.errorType)
        // An empty instance fails as CONFIGURATION_ERROR, while an unknown type fails as INTERNAL.
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.INTERSTITIAL, "").fetchFailure!!.errorType)
    }
}
