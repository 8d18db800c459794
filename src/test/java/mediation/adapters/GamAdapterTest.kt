/*
 * Tests the Google Ad Manager adapter, started once per test instance with a test device id. Each
 * ad type is fetched by an ad unit path, and the shared GoogleAdsTestSupport checks drive the
 * display events. The failure test covers an unknown type, an empty ad unit and a load that fails.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GamAdapterTest {
    private val activity = AdapterTestSupport.activity()
    /**
     * The adapter is created as the test class is built, and the activity is passed along so the
     * banner check can attach its view to it.
     */
    private val adapter: NetworkAdapter =
        AdapterTestSupport.startAdapters("""[{"name": "gam", "test_device_ids": "A1"}]""", activity)
            .adapterPool.getAdapter("gam", false)!!

    @Test
    fun startsFetchesAndShowsEachAdType() {
        // Start is awaited rather than read, because it may complete after startAdapters' idle
        // rounds.
        assertEquals(true, AdapterTestSupport.await(adapter.adapterStarted))

        val interstitial = AdapterTestSupport.fetch(adapter, AdType.INTERSTITIAL, "/1/interstitial").cachedAd
        val interstitialAd = (interstitial as GAMCachedInterstitialAd).ad!!
        GoogleAdsTestSupport.showFullScreen(interstitial, false) { interstitialAd.click(); interstitialAd.dismiss() }

        val rewarded = AdapterTestSupport.fetch(adapter, AdType.REWARDED, "/1/rewarded").cachedAd
        val rewardedAd = (rewarded as GAMCachedRewardedAd).ad!!
        GoogleAdsTestSupport.showFullScreen(rewarded, true) { rewardedAd.click(); rewardedAd.dismiss() }

        GoogleAdsTestSupport.showBanner(AdapterTestSupport.fetch(adapter, AdType.BANNER, "/1/banner").cachedAd, activity)
    }

    @Test
    fun failsAnUnknownAdTypeAMissingAdUnitAndAFailedLoad() {
        // An unknown ad type fails as UNKNOWN here.
        assertEquals(RequestFailure.UNKNOWN, AdapterTestSupport.fetch(adapter, AdType.UNKNOWN, "/1/x").fetchFailure!!.errorType)
        assertEquals("Ad Unit not found.", AdapterTestSupport.fetch(adapter, AdType.INTERSTITIAL, "").fetchFailure!!.message)
        // A single-space ad unit gets past the empty-id check but fails at load, which maps to
        // CONFIGURATION_ERROR with the load's message.
        val failedLoad = AdapterTestSupport.fetch(adapter, AdType.REWARDED, " ").fetchFailure!!
        assertEquals(RequestFailure.CONFIGURATION_ERROR, failedLoad.errorType)
        assertEquals("Invalid ad unit id", failedLoad.message)
    }
}
