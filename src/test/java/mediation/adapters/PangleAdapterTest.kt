/*
 * Starts the adapter registered as "pangle" with an app id. It fetches and shows an interstitial
 * and a rewarded ad through showFullscreen, and a banner directly, then clicks and closes the ad
 * objects and checks the AdDisplay futures. The second test checks that a start without app_id
 * finishes as false, and which failures an unknown ad type and a blank slot produce.
 */
package mediation.adapters

import android.view.ViewGroup.LayoutParams
import com.bytedance.sdk.openadsdk.api.PAGAd
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants.AdType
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
class PangleAdapterTest {
    /**
     * idle() runs before any future is read; displayed, impression and click must hold, while
     * reward and close must equal the flags passed.
     */
    private fun assertEvents(display: AdDisplay, closed: Boolean, reward: Boolean = false) {
        idle()
        assertTrue(display.adDisplayedListener.getOrDefault(false))
        assertTrue(display.billableImpressionListener.getOrDefault(false))
        assertTrue(display.clickEventStream.firstEventFuture.getOrDefault(false))
        assertEquals(reward, display.rewardListener.getOrDefault(false))
        assertEquals(closed, display.closeListener.getOrDefault(false))
    }

    /** Shows a full-screen ad, then clicks and closes it as its user would. */
    private fun showFullscreen(adapter: com.fyber.fairbid.mediation.abstr.NetworkAdapter, adType: AdType): AdDisplay {
        // The slot id is built from the ad type, so each full-screen type asks for its own slot;
        // the cast fails the test if the cached ad is not a PangleCachedAd.
        val cachedAd = fetch(adapter, adType, "slot-$adType").cachedAd as PangleCachedAd<*>
        val display = cachedAd.show()
        // After idle(), the cached ad's ad is cast to PAGAd so click and close can be played on
        // it.
        idle()
        (cachedAd.ad as PAGAd<*>).run { click(); close() }
        return display
    }

    @Test
    fun fetchesAndShowsEachAdType() {
        val activity = AdapterTestSupport.activity()
        val container = AdapterTestSupport.startAdapters("""[{"name": "pangle", "app_id": "8025677"}]""", activity)
        val adapter = container.adapterPool.getAdapter("pangle", false)!!
        assertEquals(true, adapter.adapterStarted.get())

        assertEvents(showFullscreen(adapter, AdType.INTERSTITIAL), closed = true)
        // Only the rewarded show expects a reward; both full-screen ads expect a close.
        assertEvents(showFullscreen(adapter, AdType.REWARDED), closed = true, reward = true)

        // For banners the cached ad is itself a PangleBannerAdapter; its ad is clicked after the
        // view from the first display event has been added to the activity.
        val banner = fetch(adapter, AdType.BANNER, "slot-banner").cachedAd as PangleBannerAdapter
        val bannerDisplay = banner.show()
        val view = bannerDisplay.displayEventStream.firstEventFuture.get()!!.bannerWrapper!!.realBannerView
        activity.addContentView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        banner.ad!!.click()
        assertEvents(bannerDisplay, closed = false)
    }

    @Test
    fun failsWithoutCredentialsAdTypeOrSlot() {
        val unconfigured = AdapterTestSupport.startAdapters("""[{"name": "pangle"}]""").adapterPool.getAdapter("pangle", false)!!
        // Without app_id the start still finishes (isDone), but with false.
        assertTrue(unconfigured.adapterStarted.isDone)
        assertFalse(unconfigured.adapterStarted.getOrDefault(false))

        val adapter = AdapterTestSupport.startAdapters("""[{"name": "pangle", "app_id": "8025677"}]""").adapterPool.getAdapter("pangle", false)!!
        // An unknown ad type fails as UNKNOWN, and a single-space slot fails as
        // CONFIGURATION_ERROR.
        assertEquals(RequestFailure.UNKNOWN, fetch(adapter, AdType.UNKNOWN, "slot").fetchFailure!!.errorType)
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.INTERSTITIAL, " ").fetchFailure!!.errorType)
    }
}
