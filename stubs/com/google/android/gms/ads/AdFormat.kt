// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads

enum class AdFormat { BANNER, INTERSTITIAL, REWARDED }
