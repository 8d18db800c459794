package com.fyber.fairbid.ads

/** Options of a show: custom parameters that the show's tracking carries. */
class ShowOptions(val customParameters: Map<String, String>? = null)
