package com.fyber.fairbid.adtransparency.common

/** No ad transparency metadata was captured for the ad instance. */
class MissingMetadataException(message: String) : Exception(message)
