package com.fyber.fairbid.adtransparency.interceptors

/** The metadata captured for one shown ad, as it is reported. */
class MetadataReport
