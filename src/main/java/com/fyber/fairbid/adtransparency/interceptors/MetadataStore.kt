package com.fyber.fairbid.adtransparency.interceptors

import com.fyber.fairbid.adtransparency.common.MissingMetadataException

/** The lookups of captured ad metadata: their answer comes through a callback. */
class MetadataStore {
    /** Gets the report of an ad's metadata, or why there is none. */
    interface MetadataCallback {
        fun onSuccess(adMetadata: MetadataReport)

        fun onError(error: MissingMetadataException)
    }
}
