package com.fyber.fairbid.adtransparency.interceptors

/** Gives the ad-transparency metadata of a network's shown ads; a cached ad keeps its network's provider. */
interface MetadataProvider
