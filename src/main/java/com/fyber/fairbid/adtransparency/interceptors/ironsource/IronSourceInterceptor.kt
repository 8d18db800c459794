package com.fyber.fairbid.adtransparency.interceptors.ironsource

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider

/** The ad-transparency interceptor of ironSource, which is also its cached ads' metadata provider. */
object IronSourceInterceptor : AbstractInterceptor(), MetadataProvider
