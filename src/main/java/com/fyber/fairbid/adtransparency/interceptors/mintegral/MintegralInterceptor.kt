package com.fyber.fairbid.adtransparency.interceptors.mintegral

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider

/** The ad-transparency interceptor of Mintegral's ads, handed to its cached ads as their metadata provider. */
object MintegralInterceptor : AbstractInterceptor(), MetadataProvider
