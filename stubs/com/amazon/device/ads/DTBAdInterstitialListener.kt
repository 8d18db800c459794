// Stand-in for the Amazon APS SDK (an ad service that is not available here): only the members that the project calls.
package com.amazon.device.ads

/** Interstitial events; the project only uses the type (no member is named by any caller). */
interface DTBAdInterstitialListener
