/*
 * Tests the AppLovin adapter by starting it from an sdk_key config, then fetching and showing an
 * interstitial, a rewarded ad and a banner. The full-screen ads are driven through their dialog
 * objects, and the banner through its real view placed in the activity's window. A shared check
 * reads the AdDisplay's listeners after each full-screen show. The last test covers a missing key,
 * an unsupported type and a blank zone.
 */
package mediation.adapters

import android.view.ViewGroup
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants.AdType
import mediation.adapters.AdapterTestSupport.fetch
import mediation.adapters.AdapterTestSupport.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterTest {
    /**
     * One activity is shared by every start and by the banner check, so the banner view joins the
     * same window the adapter was given.
     */
    private val activity = AdapterTestSupport.activity()

    private fun start(config: String) = AdapterTestSupport.startAdapters("""[{"name": "applovin"$config}]""", activity)
        .adapterPool.getAdapter("applovin", false)!!

    private fun assertShown(display: AdDisplay, rewarded: Boolean) {
        assertTrue(display.adDisplayedListener.get()!!)
        assertTrue(display.clickEventStream.firstEventFuture.get()!!)
        // For the interstitial the reward listener may never complete. Checking isDone first keeps
        // get() from blocking and reads "not done" as no reward.
        assertEquals(rewarded, display.rewardListener.isDone && display.rewardListener.get()!!)
        assertTrue(display.closeListener.get()!!)
        // Only completion is checked; the metadata value itself is not compared.
        assertTrue(display.reportAdMetadataListener.isDone)
    }

    @Test
    fun startsAndFetchesAndShowsEachAdType() {
        val adapter = start(""", "sdk_key": "key"""")
        assertTrue(adapter.adapterStarted.getOrDefault(false))

        val interstitial = fetch(adapter, AdType.INTERSTITIAL, "zone").cachedAd as AppLovinCachedInterstitialAd
        // display is reassigned for each ad type, so every assertion reads the AdDisplay of the ad
        // just shown.
        var display = interstitial.show()
        idle()
        interstitial.interstitialDialog!!.click()
        interstitial.interstitialDialog!!.close()
        idle()
        assertShown(display, rewarded = false)

        val rewarded = fetch(adapter, AdType.REWARDED, "zone").cachedAd as AppLovinCachedRewardedAd
        display = rewarded.show()
        idle()
        rewarded.incentivizedInterstitial!!.click()
        rewarded.incentivizedInterstitial!!.close()
        idle()
        assertShown(display, rewarded = true)

        val banner = fetch(adapter, AdType.BANNER, "zone").cachedAd!!
        display = banner.show()
        idle()
        val view = display.displayEventStream.firstEventFuture.get()!!.bannerWrapper!!.realBannerView
        (activity.window.decorView as ViewGroup).addView(view)
        view.performClick()
        idle()
        assertTrue(display.billableImpressionListener.get()!!)
        assertTrue(display.clickEventStream.firstEventFuture.get()!!)
    }

    @Test
    fun failsToStartWithoutSdkKeyAndFailsUnsupportedTypesAndBlankZones() {
        assertFalse(start("").adapterStarted.getOrDefault(false))

        val adapter = start(""", "sdk_key": "key"""")
        assertEquals(RequestFailure.INTERNAL, fetch(adapter, AdType.UNKNOWN, "zone").fetchFailure!!.errorType)
        // A zone id of a single space fails as CONFIGURATION_ERROR, the same as an empty one.
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.INTERSTITIAL, " ").fetchFailure!!.errorType)
    }
}
