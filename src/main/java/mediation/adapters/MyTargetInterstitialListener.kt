package mediation.adapters

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import java.util.concurrent.ExecutionException

/**
 * Each callback checks the placement id because this listener can receive events for other
 * placements.
 */
class MyTargetInterstitialListener(val ad: InterstitialAdController) : InterstitialListener {
    override fun onClick(placementId: String) {
        //Ignore
    }

    override fun onHide(placementId: String) {
        if (ad.placement().idString == placementId) {
            ad.onAdClosed()
        }
    }

    override fun onUnavailable(placementId: String) {
        if (ad.placement().idString == placementId) {
            ad.onFetchFailed()
        }
    }

    override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
        //Ignore
    }

    /**
     * awaitImpressionData can block. If the wait is interrupted or fails, the trace is printed and
     * the fetch is reported as failed.
     */
    override fun onAvailable(placementId: String) {
        if (ad.placement().idString == placementId) {
            try {
                ad.onFetchSucceeded(ad.awaitImpressionData()!!)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                ad.onFetchFailed()
            } catch (e: ExecutionException) {
                e.printStackTrace()
                ad.onFetchFailed()
            }
        }
    }

    override fun onRequestStart(placementId: String) {
        if (ad.placement().idString == placementId) {
           ad.onFetchStarted()
        }
    }

    override fun onShow(
            placementId: String,
            impressionData: ImpressionData
    ) {
        //Ignore
    }
}
