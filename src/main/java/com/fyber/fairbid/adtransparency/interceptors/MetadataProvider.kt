/*
 * Defines how an ad's captured transparency metadata is requested; the answer always arrives
 * through the callback, never as a return value.
 */
package com.fyber.fairbid.adtransparency.interceptors

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.internal.Constants

/** Answers requests for the ad transparency metadata captured for an ad instance. */
interface MetadataProvider {
    /**
     * Unless an implementation overrides it, this calls onError and never onSuccess.
     */
    fun getMetadataForInstance(adType: Constants.AdType, instanceId: String, callback: MetadataStore.MetadataCallback) {
        callback.onError(MissingMetadataException("No metadata captured for the $adType of instance $instanceId"))
    }
}
