package com.fyber.fairbid.adtransparency.interceptors.pangle

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor

/** Captures the metadata of Pangle's ads for ad transparency. */
object PangleInterceptor : AbstractInterceptor()
