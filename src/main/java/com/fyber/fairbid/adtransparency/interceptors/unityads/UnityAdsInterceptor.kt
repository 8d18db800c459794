package com.fyber.fairbid.adtransparency.interceptors.unityads

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor

/** Captures the metadata of Unity Ads' ads for ad transparency. */
object UnityAdsInterceptor : AbstractInterceptor()
