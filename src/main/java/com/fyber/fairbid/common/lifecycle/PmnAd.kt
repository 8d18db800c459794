package com.fyber.fairbid.common.lifecycle

/** A programmatic ad that a network won in the auction: the markup that its adapter loads. */
data class PmnAd(val markup: String)
