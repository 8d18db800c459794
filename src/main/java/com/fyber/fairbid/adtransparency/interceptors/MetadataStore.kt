/*
 * Holds metadata strings keyed by ad type and instance id until a request takes them. Storing
 * again under the same key before any request replaces the earlier string. A request removes its
 * entry, so a repeated request for it fails.
 */
package com.fyber.fairbid.adtransparency.interceptors

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.internal.Constants
import java.util.concurrent.ConcurrentHashMap

/** Keeps an interceptor's captured metadata by ad type and instance, and answers each request for it once. */
class MetadataStore : MetadataProvider {
    /** The answer to one metadata request. */
    interface MetadataCallback {
        fun onSuccess(adMetadata: MetadataReport)

        fun onError(error: MissingMetadataException)
    }

    /**
     * The concurrent map lets one thread store while another requests. The Pair key makes the same
     * instance id under two ad types into two separate entries.
     */
    private val metadata = ConcurrentHashMap<Pair<Constants.AdType, String>, String>()

    fun storeMetadataForInstance(adType: Constants.AdType, instanceId: String, metadata: String) {
        this.metadata[adType to instanceId] = metadata
    }

    /** Hands over the instance's metadata, which a later request does not get again. */
    override fun getMetadataForInstance(adType: Constants.AdType, instanceId: String, callback: MetadataCallback) {
        // remove reads and deletes in one atomic step, so of two racing requests only one gets the
        // metadata and the other gets onError.
        val stored = metadata.remove(adType to instanceId)
        if (stored != null) {
            callback.onSuccess(MetadataReport(instanceId, stored))
        } else {
            callback.onError(MissingMetadataException("No metadata for the $adType instance $instanceId"))
        }
    }
}
