package com.fyber.fairbid.ads.offerwall

/** Hears the virtual currency that the user earns on the offer wall. */
interface VirtualCurrencyListener
