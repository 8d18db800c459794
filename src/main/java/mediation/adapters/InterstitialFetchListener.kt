package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener

/**
 * Holds the interstitial and the future that receives its DisplayableFetchResult.
 */
internal class InterstitialFetchListener(
    private val interstitialAd: InterstitialAd4,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : NewInterstitialListener {

}
