package com.fyber.fairbid.adtransparency.interceptors

/** The ad transparency metadata captured for one shown ad: its instance and the creative's metadata, as JSON text. */
data class MetadataReport(val instanceId: String, val metadata: String)
