/*
 * Each test gets its own activity and a started AdMob adapter. The first test follows one ad per
 * type: a bidding token, an interstitial loaded from won markup, and a rewarded ad and a banner
 * from ad unit IDs. Each is shown, and the full-screen ones are also clicked and dismissed. The
 * second test checks the failure reported for each bad request.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.PmnAd
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdMobAdapterTest {
    /**
     * JUnit builds a new test instance for each test, so each test starts the adapters again.
     */
    private val activity = AdapterTestSupport.activity()
    private val adapter = AdapterTestSupport.startAdapters("""[{"name": "admob"}]""", activity)
        .adapterPool.getAdapter("admob", false) as AdMobNetworkAdapter

    @Test
    fun startsBidsFetchesAndShowsEachAdType() {
        assertEquals(true, AdapterTestSupport.await(adapter.adapterStarted))

        // The bidding token is asked off the main thread, as the auction does.
        val session = SettableFuture.create<ProgrammaticSessionInfo?>()
        Thread {
            val model = NetworkModel("admob", "ca-app-pub-1/2", AdType.INTERSTITIAL, 0.0)
            session.set(adapter.getProgrammaticSessionInfo(model, MediationRequest(AdType.INTERSTITIAL, 1)))
        }.start()
        val info = AdapterTestSupport.await(session)!!
        assertEquals("admob", info.networkName)
        // The token's signal data names the ad type between colons.
        assertTrue(info.signalData!!.contains(":interstitial:"))

        // The won markup loads the interstitial.
        val pmnFetch = adapter.fetch(FetchOptions("admob", AdType.INTERSTITIAL, "ca-app-pub-1/2", pmnAd = PmnAd("<markup>")))
        val interstitial = AdapterTestSupport.await(pmnFetch)!!.cachedAd
        val interstitialAd = (interstitial as AdMobCachedInterstitialAd).interstitialAd!!
        // The flag given to showFullScreen is false for this interstitial and true for the
        // rewarded ad below.
        GoogleAdsTestSupport.showFullScreen(interstitial, false) { interstitialAd.click(); interstitialAd.dismiss() }

        val rewarded = AdapterTestSupport.fetch(adapter, AdType.REWARDED, "ca-app-pub-1/3").cachedAd
        val rewardedAd = (rewarded as AdMobCachedRewardedAd).rewardedAd!!
        GoogleAdsTestSupport.showFullScreen(rewarded, true) { rewardedAd.click(); rewardedAd.dismiss() }

        GoogleAdsTestSupport.showBanner(AdapterTestSupport.fetch(adapter, AdType.BANNER, "ca-app-pub-1/4").cachedAd, activity)
    }

    @Test
    fun failsAnUnknownAdTypeAMissingAdUnitAMissingMarkupAndAFailedLoad() {
        // An unknown ad type fails as UNKNOWN, and an empty ad unit ID fails with "Ad Unit not
        // found.".
        assertEquals(RequestFailure.UNKNOWN, AdapterTestSupport.fetch(adapter, AdType.UNKNOWN, "ca-app-pub-1/2").fetchFailure!!.errorType)
        assertEquals("Ad Unit not found.", AdapterTestSupport.fetch(adapter, AdType.REWARDED, "").fetchFailure!!.message)
        // Empty markup is refused with its own message.
        val noMarkup = adapter.fetch(FetchOptions("admob", AdType.REWARDED, "ca-app-pub-1/3", pmnAd = PmnAd("")))
        assertEquals("PMN markup is null", AdapterTestSupport.await(noMarkup)!!.fetchFailure!!.message)
        // An ad unit of one space gives CONFIGURATION_ERROR instead of the empty ID's message.
        val failedLoad = AdapterTestSupport.fetch(adapter, AdType.INTERSTITIAL, " ").fetchFailure!!
        assertEquals(RequestFailure.CONFIGURATION_ERROR, failedLoad.errorType)
    }
}
