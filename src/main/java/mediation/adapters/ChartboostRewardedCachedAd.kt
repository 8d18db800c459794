/*
 * Holds a Chartboost Rewarded ad that is assigned from outside through rewardedAd, and reports it
 * as available only while that ad says it is cached. show() always returns the same adDisplay. If
 * the ad is missing or not cached, it sends NOT_READY on that display's event stream instead of
 * showing.
 */
package mediation.adapters

import com.chartboost.sdk.ads.Rewarded
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class ChartboostRewardedCachedAd(
    val location: String,
    metadataProvider: ChartboostInterceptor,
    override val adDisplay: AdDisplay
) : FetchableAd<Rewarded, Any, Any> {

    /**
     * The interceptor is kept only through its MetadataProvider type.
     */
    private val metadataProvider: MetadataProvider = metadataProvider
    var rewardedAd: Rewarded? = null
    override val fetchFuture: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    /**
     * A null ad counts as unavailable.
     */
    override fun isAvailable() = rewardedAd?.isCached == true

    override fun show(): AdDisplay? = adDisplay.also {
        Logger.debug("ChartboostRewardedCachedAd - show() called")
        // The local copy keeps the null check and the show() call on the same object, even if
        // rewardedAd is reassigned meanwhile.
        val ad = rewardedAd
        if (isAvailable() && ad != null) {
            ad.show()
        } else {
            Logger.error("ChartboostRewardedCachedAd - Rewarded was not loaded")
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
    }
}
