/*
 * Holds a loaded Pangle interstitial and shows it. show() always returns adDisplay at once. It
 * sends NOT_READY when no ad is loaded or no foreground activity exists. Otherwise it attaches a
 * PangleInteractionListener and shows the ad on the UI executor. Availability means only that the
 * inherited ad is non-null.
 */
package mediation.adapters

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.CachedAd
import java.util.concurrent.ExecutorService

class PangleCachedInterstitialAd(instanceId: String,
                                 contextRef: ContextReference,
                                 uiExecutorService: ExecutorService,
                                 metadataProvider: PangleInterceptor,
                                 private val pangleInterstitial: PangleInterstitial)
    : PangleCachedAd<PAGInterstitialAd>(instanceId, contextRef, uiExecutorService, metadataProvider, Constants.AdType.INTERSTITIAL)
        , CachedAd {

    private val adapterName = "PangleInterstitialAdapter"

    override fun show(): AdDisplay {
        if (!isAvailable()) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            val activity: Activity? = contextReference.foregroundActivity
            if (activity == null) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            } else {
                // The ad is read once into a local, so the UI-thread task shows this same
                // instance; the null branch covers ad becoming null after the isAvailable check.
                ad?.let { pagInterstitial ->
                    pagInterstitial.setAdInteractionListener(PangleInteractionListener(this))
                    // The actual show runs later on the UI executor, so callers see adDisplay
                    // returned before the ad appears.
                    uiExecutorService.execute {
                        showAd(pagInterstitial, activity)
                    }
                } ?: kotlin.run {
                    adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
                }
            }
        }
        return adDisplay
    }

    override fun getAdapterName() = adapterName

    /**
     * Any non-null ad counts as available; nothing here checks expiry or whether it was already
     * shown.
     */
    override fun isAvailable() = ad != null

    private fun showAd(pagInterstitial: PAGInterstitialAd, activity: Activity) {
        pagInterstitial.show(activity)
    }
}
