/*
 * Checks the verve adapter. A start with app_token gives a started adapter whose interstitial,
 * rewarded and banner ads show and report impression, click, reward and close. Missing
 * credentials, an unknown ad type and an empty zone each fail. Interstitial and rewarded ads are
 * clicked and closed through the ad objects the adapter returns, and the banner is clicked on its
 * HyBidAdView.
 */
package mediation.adapters

import android.view.ViewGroup
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import mediation.adapters.AdapterTestSupport.await
import mediation.adapters.AdapterTestSupport.fetch
import net.pubnative.lite.sdk.views.HyBidAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerveAdapterTest {
    private fun start(config: String): NetworkAdapter {
        val container = AdapterTestSupport.startAdapters(config)
        return container.adapterPool.getAdapter("verve", false)!!
    }

    private fun assertShown(display: AdDisplay) {
        // A show counts as done when the first display event is a success.
        assertTrue(await(display.displayEventStream.firstEventFuture)!!.isSuccess)
    }

    @Test
    fun startsFetchesAndShowsEachAdType() {
        val adapter = start("""[{"name": "verve", "app_token": "token"}]""")
        assertTrue(adapter.adapterStarted.getOrDefault(false))

        val interstitial = fetch(adapter, AdType.INTERSTITIAL, "zone1").cachedAd as VerveAd
        val interstitialDisplay = interstitial.show()
        assertShown(interstitialDisplay)
        assertTrue(interstitialDisplay.billableImpressionListener.get()!!)
        // Click and close go through the interstitial's ad wrapper, and the display's click and
        // close listeners must then report them.
        interstitial.getAdWrapper().click()
        interstitial.getAdWrapper().close()
        assertTrue(await(interstitialDisplay.clickEventStream.firstEventFuture)!!)
        assertTrue(interstitialDisplay.closeListener.get()!!)

        val rewarded = fetch(adapter, AdType.REWARDED, "zone2").cachedAd as VerveCachedAd
        val rewardedDisplay = rewarded.show()
        assertShown(rewardedDisplay)
        assertTrue(rewardedDisplay.billableImpressionListener.getOrDefault(false))
        // The rewarded ad is driven through its rewardedAd, and closing it must also grant the
        // reward.
        rewarded.rewardedAd.click()
        rewarded.rewardedAd.close()
        assertTrue(await(rewardedDisplay.clickEventStream.firstEventFuture)!!)
        assertTrue(rewardedDisplay.rewardListener.get()!!)
        assertTrue(rewardedDisplay.closeListener.get()!!)

        val banner = fetch(adapter, AdType.BANNER, "zone3").cachedAd!!
        val bannerDisplay = banner.show()
        val view = await(bannerDisplay.displayEventStream.firstEventFuture)!!.bannerWrapper!!.realBannerView as HyBidAdView
        (AdapterTestSupport.activity().window.decorView as ViewGroup).addView(view)
        view.click()
        assertTrue(await(bannerDisplay.billableImpressionListener)!!)
        assertTrue(await(bannerDisplay.clickEventStream.firstEventFuture)!!)
    }

    @Test
    fun failsWithoutCredentialsForAnUnknownTypeAndABlankZone() {
        // With no credentials the start still finishes, but reports false.
        val unconfigured = start("""[{"name": "verve"}]""")
        assertTrue(unconfigured.adapterStarted.isDone)
        assertFalse(unconfigured.adapterStarted.getOrDefault(false))

        // This config has only bidder_app_id, and its start is not checked here.
        val adapter = start("""[{"name": "verve", "bidder_app_id": "bidder"}]""")
        // An unknown type gives INTERNAL and an empty zone a configuration error.
        assertEquals(RequestFailure.INTERNAL, fetch(adapter, AdType.UNKNOWN, "zone1").fetchFailure!!.errorType)
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.INTERSTITIAL, "").fetchFailure!!.errorType)
    }
}
