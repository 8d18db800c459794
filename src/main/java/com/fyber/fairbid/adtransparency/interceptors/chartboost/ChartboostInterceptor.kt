package com.fyber.fairbid.adtransparency.interceptors.chartboost

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor

/** The ad-transparency interceptor of Chartboost's ads. */
object ChartboostInterceptor : AbstractInterceptor()
