// Stand-in for the Unity Ads listeners (an ad service that is not available here); the load and show callbacks have empty default bodies.
package com.unity3d.ads

interface IUnityAdsInitializationListener {
    fun onInitializationComplete()
    fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String)
}

interface IUnityAdsLoadListener {
    fun onUnityAdsAdLoaded(placementId: String) {}
    fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {}
}

interface IUnityAdsShowListener {
    fun onUnityAdsShowStart(placementId: String) {}
    fun onUnityAdsShowClick(placementId: String) {}
    fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {}
    fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) {}
}
