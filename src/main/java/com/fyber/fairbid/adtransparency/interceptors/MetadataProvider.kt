package com.fyber.fairbid.adtransparency.interceptors

/** The source of a cached ad's creative metadata for ad transparency. */
interface MetadataProvider
