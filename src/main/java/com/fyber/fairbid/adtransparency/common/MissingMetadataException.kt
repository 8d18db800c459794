package com.fyber.fairbid.adtransparency.common

/** No metadata was captured for an ad. */
class MissingMetadataException(message: String) : Exception(message)
