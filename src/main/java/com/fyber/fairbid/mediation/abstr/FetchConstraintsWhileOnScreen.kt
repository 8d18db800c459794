package com.fyber.fairbid.mediation.abstr

/** What a network can't fetch while one of its ads is on screen. */
enum class FetchConstraintsWhileOnScreen { INSTANCE, BANNER_INSTANCE, ADTYPE, ALL, NONE }
