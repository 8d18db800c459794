package com.fyber.fairbid.adtransparency.interceptors.applovin

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor

/** The ad-transparency interceptor of AppLovin's ads. */
object AppLovinInterceptor : AbstractInterceptor()
