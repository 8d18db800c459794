/*
 * Checks the vungle adapter. A start with app_id gives a started adapter whose interstitial,
 * rewarded and banner ads show and report impression, click, reward and close. A config without
 * app_id starts as false, and fetches fail for an unknown ad type and an empty placement.
 * Full-screen ads are clicked and closed through Vungle by placement id, and the banner is clicked
 * on its VungleBanner.
 */
package mediation.adapters

import android.view.ViewGroup
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import mediation.adapters.AdapterTestSupport.await
import mediation.adapters.AdapterTestSupport.fetch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VungleAdapterTest {
    private fun start(config: String): NetworkAdapter {
        val container = AdapterTestSupport.startAdapters(config)
        return container.adapterPool.getAdapter("vungle", false)!!
    }

    /** Shows the fetched full-screen ad, clicks it and closes it, and returns its AdDisplay. */
    private fun showClickAndClose(adapter: NetworkAdapter, adType: AdType, placement: String): AdDisplay {
        // Click and close are fired by placement right after show; futures keep their completed
        // values, so the checks that follow still see every event.
        val display = fetch(adapter, adType, placement).cachedAd!!.show()
        Vungle.clickAd(placement)
        Vungle.closeAd(placement)
        assertTrue(await(display.displayEventStream.firstEventFuture)!!.isSuccess)
        assertTrue(display.billableImpressionListener.get()!!)
        assertTrue(await(display.clickEventStream.firstEventFuture)!!)
        assertTrue(display.closeListener.get()!!)
        return display
    }

    @Test
    fun startsFetchesAndShowsEachAdType() {
        val adapter = start("""[{"name": "vungle", "app_id": "app"}]""")
        assertTrue(adapter.adapterStarted.getOrDefault(false))

        showClickAndClose(adapter, AdType.INTERSTITIAL, "placement1")
        // The rewarded placement must also report a reward.
        assertTrue(showClickAndClose(adapter, AdType.REWARDED, "placement2").rewardListener.get()!!)

        val bannerDisplay = fetch(adapter, AdType.BANNER, "placement3").cachedAd!!.show()
        // The banner view is attached to the activity's window before the click, and the
        // impression is awaited only after that.
        val view = await(bannerDisplay.displayEventStream.firstEventFuture)!!.bannerWrapper!!.realBannerView as VungleBanner
        (AdapterTestSupport.activity().window.decorView as ViewGroup).addView(view)
        view.click()
        assertTrue(await(bannerDisplay.billableImpressionListener)!!)
        assertTrue(await(bannerDisplay.clickEventStream.firstEventFuture)!!)
    }

    @Test
    fun failsWithoutCredentialsForAnUnknownTypeAndABlankPlacement() {
        val unconfigured = start("""[{"name": "vungle"}]""")
        // Without app_id the start completes but reports false.
        assertTrue(unconfigured.adapterStarted.isDone)
        assertFalse(unconfigured.adapterStarted.getOrDefault(false))

        val adapter = start("""[{"name": "vungle", "app_id": "app"}]""")
        // Here an unknown ad type fails as UNKNOWN, where the Unity and Verve tests expect
        // INTERNAL.
        assertEquals(RequestFailure.UNKNOWN, fetch(adapter, AdType.UNKNOWN, "placement1").fetchFailure!!.errorType)
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.INTERSTITIAL, "").fetchFailure!!.errorType)
    }
}
