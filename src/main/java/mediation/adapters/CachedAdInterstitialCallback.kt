package mediation.adapters

import com.chartboost.sdk.callbacks.InterstitialCallback

/**
 * Ties Chartboost interstitial callbacks to the one cached ad given at construction.
 */
class CachedAdInterstitialCallback  (val cachedAd: ChartboostInterstitialCachedAd) : InterstitialCallback {
}
