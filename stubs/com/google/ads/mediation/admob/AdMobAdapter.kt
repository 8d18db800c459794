// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.ads.mediation.admob

/** Only its class is used, as the key of a network extras bundle. */
class AdMobAdapter
