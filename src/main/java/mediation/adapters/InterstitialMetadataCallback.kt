/*
 * Receives the outcome of an AppLovin interstitial's metadata lookup and completes the owner's
 * reportAdMetadataListener with it. A success carries the report; an error carries the exception
 * and is also logged.
 */
package mediation.adapters

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

/** Reports an AppLovin interstitial's metadata, or its absence, to the ad's display. */
class InterstitialMetadataCallback(val owner: AppLovinCachedInterstitialAd) : MetadataStore.MetadataCallback {
    override fun onSuccess(adMetadata: MetadataReport) {
        owner.adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
    }

    override fun onError(error: MissingMetadataException) {
        Logger.debug("AppLovinInterstitialCachedAd - $error")
        // The explicit type argument is needed because failure alone cannot infer MetadataReport.
        owner.adDisplay.reportAdMetadataListener.set(Result.failure<MetadataReport>(error))
    }
}
