package com.fyber.fairbid.adtransparency.interceptors

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.internal.Constants

/** Hands out the metadata captured for a network instance's ad; none is captured unless an interceptor overrides this. */
interface MetadataProvider {
    fun getMetadataForInstance(adType: Constants.AdType, instanceId: String, callback: MetadataStore.MetadataCallback) {
        callback.onError(MissingMetadataException("No metadata captured for the $adType of instance $instanceId"))
    }
}
