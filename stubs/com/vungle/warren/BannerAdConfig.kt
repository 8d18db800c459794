// Stand-in for the Vungle (Liftoff Monetize) SDK (an ad service that is not available here): only the members that the project calls.
package com.vungle.warren

class BannerAdConfig(val adSize: AdConfig.AdSize)
