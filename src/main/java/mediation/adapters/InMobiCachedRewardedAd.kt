/*
 * Reuses the interstitial cached ad, changing only its log tag and listener. Because the inherited
 * loadPmn calls createListener, overriding it is enough for every load to use
 * InMobiCachedRewardedListener and report rewards.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.listeners.InterstitialAdEventListener
import java.util.concurrent.ExecutorService

/** An InMobi rewarded ad: an InMobi interstitial whose listener also reports the reward. */
class InMobiCachedRewardedAd(
    placementId: Long,
    contextReference: ContextReference,
    cpraExtra: Map<String, String>,
    uiThreadExecutorService: ExecutorService,
    adDisplay: AdDisplay
) : InMobiCachedInterstitialAd(placementId, contextReference, cpraExtra, uiThreadExecutorService, adDisplay) {
    /**
     * Picked up by the inherited loadPmn and show log lines.
     */
    override val tag = "InMobiCachedRewardedAd"

    override fun createListener(fetchFuture: SettableFuture<DisplayableFetchResult>): InterstitialAdEventListener =
        InMobiCachedRewardedListener(this, fetchFuture)
}
