/*
 * Specialises the full-screen base for Ad Manager interstitials, with the ad type fixed to
 * INTERSTITIAL.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import java.util.concurrent.ExecutorService

/** An Ad Manager interstitial. */
class GAMCachedInterstitialAd(
    adUnitId: String,
    contextReference: ContextReference,
    uiExecutor: ExecutorService,
    activityCheck: ActivityCheck,
    adapter: GamAdapter,
    interceptor: GamInterceptor,
    adDisplay: AdDisplay
) : GAMCachedFullscreenAd<AdManagerInterstitialAd>(
    adUnitId, contextReference, uiExecutor, activityCheck, adapter, interceptor, adDisplay, Constants.AdType.INTERSTITIAL
) {
    override fun AdManagerInterstitialAd.present(activity: Activity) {
        // The callback is attached right before show, so the ad's full-screen events reach this
        // cached ad.
        fullScreenContentCallback = AdMobFullScreenCallback(this@GAMCachedInterstitialAd)
        show(activity)
    }
}
