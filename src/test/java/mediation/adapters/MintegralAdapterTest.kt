/*
 * Starts the adapter registered as "mintegral" from a network list with or without its app key. It
 * fetches an interstitial through a bid token and a banner by unit, shows both, drives clicks and
 * closes, and checks the AdDisplay futures one by one. The second test checks that a start without
 * app_key completes as false, and which failure types a rewarded fetch and a blank unit produce.
 */
package mediation.adapters

import android.view.ViewGroup
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.PmnAd
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.mbridge.msdk.out.MBBannerView
import mediation.adapters.AdapterTestSupport.await
import mediation.adapters.AdapterTestSupport.fetch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MintegralAdapterTest {
    /**
     * Each call starts the adapters afresh from the given JSON and returns this network's adapter;
     * the !! fails the test if the adapter is missing from the pool.
     */
    private fun start(config: String): NetworkAdapter =
        AdapterTestSupport.startAdapters(config).adapterPool.getAdapter("mintegral", false)!!

    @Test
    fun startsFetchesAndShowsBannersAndInterstitials() {
        val adapter = start("""[{"name": "mintegral", "app_id": "app", "app_key": "key"}]""")
        assertTrue(adapter.adapterStarted.getOrDefault(false))

        // PmnAd carries the bid token, so this interstitial is fetched as a programmatic ad.
        val bidFetch = adapter.fetch(FetchOptions("mintegral", AdType.INTERSTITIAL, "unit1", pmnAd = PmnAd("bid-token")))
        val interstitial = await(bidFetch)!!.cachedAd as MintegralCachedInterstitialAd
        val display = interstitial.show()
        // Events are driven through the cached ad's handler; the assertions after it either await
        // or read the futures those events complete.
        interstitial.handler.click()
        interstitial.handler.close()
        assertTrue(await(display.displayEventStream.firstEventFuture)!!.isSuccess)
        assertTrue(display.billableImpressionListener.get()!!)
        assertTrue(await(display.clickEventStream.firstEventFuture)!!)
        assertTrue(display.closeListener.get()!!)

        val banner = fetch(adapter, AdType.BANNER, "unit2").cachedAd!!
        val bannerDisplay = banner.show()
        // The banner view comes from the first display event and is added to the decor view of
        // AdapterTestSupport.activity() before the click; the billable impression is awaited only
        // after that.
        val view = await(bannerDisplay.displayEventStream.firstEventFuture)!!.bannerWrapper!!.realBannerView as MBBannerView
        (AdapterTestSupport.activity().window.decorView as ViewGroup).addView(view)
        view.click()
        assertTrue(await(bannerDisplay.billableImpressionListener)!!)
        assertTrue(await(bannerDisplay.clickEventStream.firstEventFuture)!!)
    }

    @Test
    fun failsWithoutCredentialsForAnUnknownTypeAndABlankUnit() {
        val unconfigured = start("""[{"name": "mintegral", "app_id": "app"}]""")
        // Without app_key the start still finishes (isDone) but with false, so the adapter counts
        // as not started.
        assertTrue(unconfigured.adapterStarted.isDone)
        assertFalse(unconfigured.adapterStarted.getOrDefault(false))

        val adapter = start("""[{"name": "mintegral", "app_id": "app", "app_key": "key"}]""")
        // This adapter fails a rewarded fetch with INTERNAL, and an empty unit id with NO_FILL
        // rather than a configuration error.
        assertEquals(RequestFailure.INTERNAL, fetch(adapter, AdType.REWARDED, "unit1").fetchFailure!!.errorType)
        assertEquals(RequestFailure.NO_FILL, fetch(adapter, AdType.INTERSTITIAL, "").fetchFailure!!.errorType)
    }
}
