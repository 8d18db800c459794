package com.fyber.fairbid.adtransparency.interceptors

/** Captures the metadata of a network's ads for ad transparency. */
abstract class AbstractInterceptor : MetadataProvider
