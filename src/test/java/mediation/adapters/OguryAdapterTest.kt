/*
 * Starts the adapter registered as "ogury" with an asset key, then fetches an interstitial, an
 * opt-in rewarded ad and a banner. It shows each, clicks and closes the ad object, and checks the
 * AdDisplay futures after idle(). The second test checks that a start without asset_key finishes
 * as false. It also checks the failures for an unknown ad type, for an empty unit id (by message)
 * and for a blank unit id (by type).
 */
package mediation.adapters

import android.view.ViewGroup.LayoutParams
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants.AdType
import com.ogury.ed.OguryBannerAdView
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
class OguryAdapterTest {
    /**
     * Calls idle() before reading any future, then requires displayed, impression and click;
     * reward and close must equal the flags passed, and a banner passes closed = false because it
     * is never closed.
     */
    private fun assertEvents(display: AdDisplay, closed: Boolean, reward: Boolean = false) {
        idle()
        assertTrue(display.adDisplayedListener.getOrDefault(false))
        assertTrue(display.billableImpressionListener.getOrDefault(false))
        assertTrue(display.clickEventStream.firstEventFuture.getOrDefault(false))
        assertEquals(reward, display.rewardListener.getOrDefault(false))
        assertEquals(closed, display.closeListener.getOrDefault(false))
    }

    @Test
    fun fetchesAndShowsEachAdType() {
        val activity = AdapterTestSupport.activity()
        val container = AdapterTestSupport.startAdapters("""[{"name": "ogury", "asset_key": "OGY-1"}]""", activity)
        val adapter = container.adapterPool.getAdapter("ogury", false)!!
        // get() blocks until the start finishes and must yield true here, unlike the start without
        // asset_key in the second test.
        assertEquals(true, adapter.adapterStarted.get())

        val interstitial = fetch(adapter, AdType.INTERSTITIAL, "inter").cachedAd as OguryInterstitialCachedAd
        val interstitialDisplay = interstitial.show()
        idle()
        // Click and close are played on the interstitial's ad only after show() and idle().
        interstitial.lazyAd.value.run { click(); close() }
        assertEvents(interstitialDisplay, closed = true)

        val rewarded = fetch(adapter, AdType.REWARDED, "video").cachedAd as OguryOptinCachedAd
        val rewardedDisplay = rewarded.show()
        idle()
        rewarded.ad.value.run { click(); close() }
        // Only the rewarded ad is expected to grant a reward.
        assertEvents(rewardedDisplay, closed = true, reward = true)

        val banner = fetch(adapter, AdType.BANNER, "banner").cachedAd!!
        val bannerDisplay = banner.show()
        val view = bannerDisplay.displayEventStream.firstEventFuture.get()!!.bannerWrapper!!.realBannerView as OguryBannerAdView
        // The banner view is added to the activity at wrap-content size before the click, and it
        // stays open, so close is expected false.
        activity.addContentView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        view.click()
        assertEvents(bannerDisplay, closed = false)
    }

    @Test
    fun failsWithoutCredentialsAdTypeOrAd() {
        val unconfigured = AdapterTestSupport.startAdapters("""[{"name": "ogury"}]""").adapterPool.getAdapter("ogury", false)!!
        // Without asset_key the start still finishes, but with false.
        assertTrue(unconfigured.adapterStarted.isDone)
        assertFalse(unconfigured.adapterStarted.getOrDefault(false))

        val adapter = AdapterTestSupport.startAdapters("""[{"name": "ogury", "asset_key": "OGY-1"}]""").adapterPool.getAdapter("ogury", false)!!
        // Failure depends on input: an unknown ad type gives INTERNAL, an empty unit id is
        // recognised by its message, and a single-space unit id gives NO_FILL.
        assertEquals(RequestFailure.INTERNAL, fetch(adapter, AdType.UNKNOWN, "inter").fetchFailure!!.errorType)
        assertEquals("There's no Ad unit ID defined for this request", fetch(adapter, AdType.INTERSTITIAL, "").fetchFailure!!.message)
        assertEquals(RequestFailure.NO_FILL, fetch(adapter, AdType.REWARDED, " ").fetchFailure!!.errorType)
    }
}
