/*
 * Tests the Amazon adapter against a fake APS slot loader that answers every slot load at once
 * with a bid at price point pp1. A Base64 price table sent as meta_data maps pp1 to 2.5, and the
 * tests check that this price reaches cached ads and the waterfall's fill. APSAdapter.slotLoader
 * is static and must be set before any fetch, because the adapter calls it to load each slot. The
 * tests also check that start fails without a readable price table, and the failure kinds for an
 * unknown ad type and a blank slot.
 */
package mediation.adapters

import android.util.Base64
import com.fyber.fairbid.adapters.APSAdapter
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.request.MediationRequest
import mediation.adapters.AdapterTestSupport.fetch
import mediation.adapters.AdapterTestSupport.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AmazonAdapterTest {
    /**
     * NO_WRAP keeps the Base64 text on one line, so it can sit inside a JSON string.
     */
    private val metaData = Base64.encodeToString("""{"pp1": 2.5}""".toByteArray(), Base64.NO_WRAP)

    /** The app's APS integration: answers each slot load with a bid at price point pp1. */
    private val slotLoader = object : APSAdapter.SlotLoader {
        // Removing the slot's consumer answers each slot exactly once. A load for a slot with no
        // waiting consumer fails on the !! instead of passing silently.
        fun bid(slot: String) = APSAdapter.bidInfoConsumers.remove(slot)!!.consume("pp1", "bid-$slot")
        override fun loadAPSInterstitialSlot(slotUuid: String) = bid(slotUuid)
        override fun loadAPSBannerSlot(slotUuid: String, width: Int, height: Int) = bid(slotUuid)
        override fun loadAPSRewardedSlot(slotUuid: String) = bid(slotUuid)
    }

    /**
     * The config fragment is pasted right after the network name, so it must begin with a comma or
     * be empty.
     */
    private fun start(config: String): AmazonAdapter {
        APSAdapter.slotLoader = slotLoader
        val container = AdapterTestSupport.startAdapters("""[{"name": "amazon"$config}]""")
        return container.adapterPool.getAdapter("amazon", false) as AmazonAdapter
    }

    @Test
    fun startsWithItsPriceTableAndFetchesAndShowsEachAdTypeFromABid() {
        val adapter = start(""", "meta_data": "$metaData"""")
        assertTrue(adapter.adapterStarted.getOrDefault(false))
        // The adapter's prices are the decoded meta_data table: pp1 maps to 2.5.
        assertEquals(mapOf("pp1" to 2.5), adapter.prices)

        for (adType in listOf(AdType.INTERSTITIAL, AdType.REWARDED)) {
            // The instance id becomes, for example, "slot-INTERSTITIAL", so each ad type loads its
            // own slot.
            val ad = fetch(adapter, adType, "slot-$adType").cachedAd as AdapterBase
            assertEquals(2.5, ad.price, 0.0)
            val display = ad.show()
            // The show posts its work to the main looper, so the looper is idled before the
            // interstitial is clicked and closed.
            idle()
            ad.interstitial!!.click()
            ad.interstitial!!.close()
            idle()
            assertTrue(display.adDisplayedListener.get()!!)
            assertTrue(display.billableImpressionListener.get()!!)
            assertTrue(display.clickEventStream.firstEventFuture.get()!!)
            // Only the rewarded pass completes the reward listener with true. The interstitial
            // pass expects it to hold false.
            assertEquals(adType == AdType.REWARDED, display.rewardListener.get())
            assertTrue(display.closeListener.get()!!)
        }

        val banner = fetch(adapter, AdType.BANNER, "slot-banner").cachedAd as AmazonBannerAdapter
        val display = banner.show()
        // No idle runs before the click: the banner view already exists once show() returns.
        banner.amazonAdView.click()
        idle()
        assertNotNull(display.displayEventStream.firstEventFuture.get()!!.bannerWrapper)
        assertTrue(display.clickEventStream.firstEventFuture.get()!!)
    }

    @Test
    fun aRequestTakesTheBidsPriceFromTheNonTraditionalFetch() {
        // The app answers the slot's bid, and the bid's ad loads on the main looper, before the waterfall asks Unity Ads,
        // whose price is below the bid's: a fetch still pending when the waterfall ends counts as a timeout.
        APSAdapter.slotLoader = object : APSAdapter.SlotLoader by slotLoader {
            // Idling inside the load lets the bid's ad finish loading before the waterfall moves
            // on to the next instance.
            override fun loadAPSInterstitialSlot(slotUuid: String) {
                slotLoader.loadAPSInterstitialSlot(slotUuid)
                ShadowLooper.idleMainLooper()
            }
        }
        val container = AdapterTestSupport.startAdapters("""[{"name": "amazon", "meta_data": "$metaData"}, {"name": "unityads", "game_id": "4321"}]""")
        // Instance slot-1 of placement 401 is the Amazon bid. Unity Ads follows it at a pricing
        // value of 1.0, which is below the bid's 2.5.
        container.placementsHandler.placements = ConfigParser.parseFullConfig(JSONObject("""{"placements": [{"id": 401, "name": "APS",
            "ad_type": "interstitial", "ad_units": [{"id": 41, "instances": [{"network": "amazon", "instance_id": "slot-1", "type": 4},
            {"network": "unityads", "instance_id": "video", "pricing_value": 1.0}]}]}]}""")).placements
        val fill = AdapterTestSupport.await(container.mediationManager.request(MediationRequest(AdType.INTERSTITIAL, 401)))!!
        assertEquals("amazon", fill.networkResult!!.networkModel.name)
        // The fill's pricing value and its CPM both come from pp1's entry in the table, 2.5, not
        // from the Unity Ads instance's 1.0.
        assertEquals(2.5, fill.networkResult!!.pricingValue!!, 0.0)
        assertEquals(2.5, fill.networkResult!!.cpm, 0.0)
    }

    @Test
    fun failsToStartWithoutPriceTableAndFailsUnsupportedTypesAndBlankSlots() {
        // No meta_data, and meta_data that is not a Base64 price table, both leave adapterStarted
        // false. getOrDefault(false) also reads a start that never completed as false.
        assertFalse(start("").adapterStarted.getOrDefault(false))
        assertFalse(start(""", "meta_data": "not a table"""").adapterStarted.getOrDefault(false))

        val adapter = start(""", "meta_data": "$metaData"""")
        // An unsupported ad type fails as INTERNAL, while an empty slot id fails as
        // CONFIGURATION_ERROR.
        assertEquals(RequestFailure.INTERNAL, fetch(adapter, AdType.UNKNOWN, "slot").fetchFailure!!.errorType)
        assertEquals(RequestFailure.CONFIGURATION_ERROR, fetch(adapter, AdType.INTERSTITIAL, "").fetchFailure!!.errorType)
    }
}
