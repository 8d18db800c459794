package com.fyber.fairbid.adtransparency.interceptors.vungle

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor

/** The ad-transparency interceptor of Vungle's ads, handed to its cached ads as their metadata provider. */
object VungleInterceptor : AbstractInterceptor()
