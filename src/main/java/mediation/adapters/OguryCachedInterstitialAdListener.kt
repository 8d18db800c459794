/*
 * Binds the shared OguryCachedAdListener behavior to the interstitial cached ad and Ogury's
 * interstitial listener interface, adding nothing of its own.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryInterstitialAdListener

class OguryCachedInterstitialAdListener(
    fetchResult: SettableFuture<DisplayableFetchResult>, cachedInterstitialAd: OguryInterstitialCachedAd
) : OguryCachedAdListener<OguryInterstitialCachedAd>(fetchResult, cachedInterstitialAd), OguryInterstitialAdListener
