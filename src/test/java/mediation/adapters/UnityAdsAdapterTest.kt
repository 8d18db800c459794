/*
 * Checks the unityads adapter through AdapterTestSupport: starting it from a network config,
 * fetching and showing interstitial, rewarded and banner ads, and the failures for missing
 * credentials, an unknown ad type and a blank placement. Full-screen ads are clicked and closed
 * through UnityAds by the ad's instanceId, and each AdDisplay's listeners are then read.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants.AdType
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView
import mediation.adapters.AdapterTestSupport.fetch
import mediation.adapters.AdapterTestSupport.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityAdsAdapterTest {
    /**
     * Display and click are always expected; impression, reward and close follow the arguments,
     * since the banner case expects neither impression nor close.
     */
    private fun assertEvents(display: AdDisplay, closed: Boolean, impression: Boolean = true, reward: Boolean = false) {
        idle()
        assertTrue(display.adDisplayedListener.getOrDefault(false))
        assertEquals(impression, display.billableImpressionListener.getOrDefault(false))
        assertTrue(display.clickEventStream.firstEventFuture.getOrDefault(false))
        assertEquals(reward, display.rewardListener.getOrDefault(false))
        assertEquals(closed, display.closeListener.getOrDefault(false))
    }

    /** Shows a full-screen ad, then clicks it and watches it to its end as its user would. */
    private fun showFullscreen(adapter: com.fyber.fairbid.mediation.abstr.NetworkAdapter, adType: AdType): AdDisplay {
        // Placement names carry the type, such as placement-INTERSTITIAL.
        val cachedAd = fetch(adapter, adType, "placement-$adType").cachedAd as UnityAdsAd
        val display = cachedAd.show()
        idle()
        UnityAds.click(cachedAd.instanceId)
        UnityAds.close(cachedAd.instanceId)
        return display
    }

    @Test
    fun fetchesAndShowsEachAdType() {
        val container = AdapterTestSupport.startAdapters("""[{"name": "unityads", "game_id": "4321"}]""")
        val adapter = container.adapterPool.getAdapter("unityads", false)!!
        assertEquals(true, adapter.adapterStarted.get())

        assertEvents(showFullscreen(adapter, AdType.INTERSTITIAL), closed = true)
        assertEvents(showFullscreen(adapter, AdType.REWARDED), closed = true, reward = true)

        // The banner is clicked on the network's own BannerView, reached through the first display
        // event's wrapper.
        val bannerDisplay = fetch(adapter, AdType.BANNER, "banner").cachedAd!!.show()
        (bannerDisplay.displayEventStream.firstEventFuture.get()!!.bannerWrapper!!.realBannerView as BannerView).click()
        assertEvents(bannerDisplay, closed = false, impression = false)
    }

    @Test
    fun failsWithoutCredentialsAdTypeOrAd() {
        val unconfigured = AdapterTestSupport.startAdapters("""[{"name": "unityads"}]""").adapterPool.getAdapter("unityads", false)!!
        // Without game_id the start completes but reports false.
        assertTrue(unconfigured.adapterStarted.isDone)
        assertFalse(unconfigured.adapterStarted.getOrDefault(false))

        val adapter = AdapterTestSupport.startAdapters("""[{"name": "unityads", "game_id": "4321"}]""").adapterPool.getAdapter("unityads", false)!!
        assertEquals(RequestFailure.INTERNAL, fetch(adapter, AdType.UNKNOWN, "placement").fetchFailure!!.errorType)
        // A placement of one space counts as missing and gives a configuration error, while the
        // unknown ad type above gives INTERNAL.
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.REWARDED, " ").fetchFailure!!.errorType)
    }
}
