/*
 * Tests the Chartboost adapter with a fixed app_id plus an optional app_signature. The tests fetch
 * and show an interstitial and a rewarded ad, drive each through its ad object, then read the
 * AdDisplay listeners through a shared check. Without the signature start fails. Banners and blank
 * locations fail, each with its own failure kind.
 */
package mediation.adapters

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
class ChartboostAdapterTest {
    /**
     * app_id is always present, and the fragment is appended after it, so it must begin with a
     * comma or be empty.
     */
    private fun start(config: String) = AdapterTestSupport.startAdapters("""[{"name": "chartboost", "app_id": "app"$config}]""")
        .adapterPool.getAdapter("chartboost", false)!!

    private fun assertShown(display: AdDisplay) {
        assertTrue(display.adDisplayedListener.get()!!)
        assertTrue(display.billableImpressionListener.get()!!)
        assertTrue(display.clickEventStream.firstEventFuture.get()!!)
        assertTrue(display.closeListener.get()!!)
    }

    @Test
    fun startsAndFetchesAndShowsEachAdType() {
        val adapter = start(""", "app_signature": "signature"""")
        assertTrue(adapter.adapterStarted.getOrDefault(false))

        val interstitial = fetch(adapter, AdType.INTERSTITIAL, "location").cachedAd as ChartboostInterstitialCachedAd
        // show() returns a nullable AdDisplay here, so a null display fails the test at once.
        var display = interstitial.show()!!
        idle()
        interstitial.interstitialAd!!.click()
        interstitial.interstitialAd!!.close()
        idle()
        assertShown(display)
        // An interstitial never completes the reward listener, which is why it is checked for
        // isDone and not get().
        assertFalse(display.rewardListener.isDone)

        val rewarded = fetch(adapter, AdType.REWARDED, "location").cachedAd as ChartboostRewardedCachedAd
        display = rewarded.show()!!
        idle()
        rewarded.rewardedAd!!.click()
        rewarded.rewardedAd!!.close()
        idle()
        assertShown(display)
        assertTrue(display.rewardListener.get()!!)
    }

    @Test
    fun failsToStartWithoutSignatureAndFailsUnsupportedTypesAndBlankLocations() {
        assertFalse(start("").adapterStarted.getOrDefault(false))

        val adapter = start(""", "app_signature": "signature"""")
        // An unsupported banner fails as CONFIGURATION_ERROR here, not INTERNAL. A blank location
        // fails as NO_FILL.
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.BANNER, "location").fetchFailure!!.errorType)
        assertEquals(RequestFailure.NO_FILL, fetch(adapter, AdType.REWARDED, " ").fetchFailure!!.errorType)
    }
}
