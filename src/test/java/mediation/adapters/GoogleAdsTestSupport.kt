/*
 * Awaits each display event instead of reading it, so events that background work posts late are
 * still seen.
 */
package mediation.adapters

import android.app.Activity
import android.view.ViewGroup
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue

/** The display checks shared by the AdMob and Ad Manager tests: show a fetched ad, drive the stand-in, read the AdDisplay's events. */
object GoogleAdsTestSupport {
    fun showFullScreen(cachedAd: CachedAd?, rewarded: Boolean, drive: () -> Unit) {
        val display = cachedAd!!.show()
        // The looper is idled so the ad is on screen before drive() clicks and dismisses it.
        AdapterTestSupport.idle()
        drive()
        assertTrue(AdapterTestSupport.await(display.displayEventStream.firstEventFuture)!!.isSuccess)
        assertEquals(true, AdapterTestSupport.await(display.billableImpressionListener))
        assertEquals(true, AdapterTestSupport.await(display.clickEventStream.firstEventFuture))
        // The reward is checked only when the caller says the ad is rewarded.
        if (rewarded) assertEquals(true, AdapterTestSupport.await(display.rewardListener))
        assertEquals(true, AdapterTestSupport.await(display.closeListener))
    }

    fun showBanner(cachedAd: CachedAd?, activity: Activity) {
        val display = cachedAd!!.show()
        val result = AdapterTestSupport.await(display.displayEventStream.firstEventFuture)!!
        // The banner's real view is cast to AdManagerAdView, so a banner of any other view type
        // fails here.
        val view = result.bannerWrapper!!.realBannerView as AdManagerAdView
        // The view is added to the activity's content and the looper idled before the click, so
        // the billable impression is awaited only after the view is attached.
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        AdapterTestSupport.idle()
        view.click()
        assertEquals(true, AdapterTestSupport.await(display.billableImpressionListener))
        assertEquals(true, AdapterTestSupport.await(display.clickEventStream.firstEventFuture))
    }
}
