package com.fyber.fairbid.ads

/** The kind of placement that an impression was on. */
enum class PlacementType { INTERSTITIAL, REWARDED, BANNER, UNKNOWN }
