/*
 * Passes the outcome of a metadata lookup to the owner ad's display. On success it passes the
 * report; on error it passes the MissingMetadataException as a failed Result.
 */
package mediation.adapters

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

class ApplovinMetadataCallback(val owner: AppLovinCachedRewardedAd) :
    MetadataStore.MetadataCallback {

    override fun onSuccess(adMetadata: MetadataReport) {
        // Both outcomes are wrapped in Result, so the listener gets success and failure through
        // the same set call.
        owner.adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
    }

    override fun onError(error: MissingMetadataException) {
        Logger.debug("ApplovinRewardedCachedAd - $error")
        owner.adDisplay.reportAdMetadataListener.set(Result.failure<MetadataReport>(error))
    }
}
