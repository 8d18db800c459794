/*
 * Starts the AdColony adapter from a JSON network list. It checks that a configured adapter fills
 * a clickable banner, while a missing app_id, an interstitial request and a blank zone each fail.
 */
package mediation.adapters

import com.adcolony.sdk.AdColonyAdView
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import mediation.adapters.AdapterTestSupport.await
import mediation.adapters.AdapterTestSupport.fetch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdColonyAdapterTest {
    private fun start(config: String): NetworkAdapter =
        AdapterTestSupport.startAdapters(config).adapterPool.getAdapter("adcolony", false)!!

    @Test
    fun startsFetchesAndShowsABanner() {
        val adapter = start("""[{"name": "adcolony", "app_id": "app"}]""")
        assertTrue(adapter.adapterStarted.getOrDefault(false))

        // The first display event carries the banner wrapper, whose real view is clicked to
        // produce the first click event.
        val display = fetch(adapter, AdType.BANNER, "zone1").cachedAd!!.show()
        val view = await(display.displayEventStream.firstEventFuture)!!.bannerWrapper!!.realBannerView as AdColonyAdView
        view.click()
        assertTrue(await(display.clickEventStream.firstEventFuture)!!)
    }

    @Test
    fun failsWithoutCredentialsForAnUnknownTypeAndABlankZone() {
        val unconfigured = start("""[{"name": "adcolony"}]""")
        // Without app_id, the start completes but with false.
        assertTrue(unconfigured.adapterStarted.isDone)
        assertFalse(unconfigured.adapterStarted.getOrDefault(false))

        val adapter = start("""[{"name": "adcolony", "app_id": "app"}]""")
        // In this adapter, an interstitial fetch fails as INTERNAL and a banner with an empty zone
        // fails as NO_FILL.
        assertEquals(RequestFailure.INTERNAL, fetch(adapter, AdType.INTERSTITIAL, "zone1").fetchFailure!!.errorType)
        assertEquals(RequestFailure.NO_FILL, fetch(adapter, AdType.BANNER, "").fetchFailure!!.errorType)
    }
}
