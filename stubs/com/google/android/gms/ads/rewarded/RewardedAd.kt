// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads.rewarded

import adscreen.AdScreenActivity
import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.FullScreenState
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.postLoad

class RewardedAd internal constructor() {
    private val state = FullScreenState()
    private var rewardListener: OnUserEarnedRewardListener? = null
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity, userEarnedRewardListener: OnUserEarnedRewardListener) {
        if (state.show(fullScreenContentCallback)) {
            // Every dismissal grants the reward here, even an early close; the SDK calls this
            // listener only when the user earns the reward.
            rewardListener = userEarnedRewardListener
            AdScreenActivity.open(activity, "Google Mobile Ads", "Rewarded", ::click, ::dismiss)
        }
    }

    /** Raises onAdClicked while the ad is shown. */
    fun click() = state.click(fullScreenContentCallback)

    /** Closes the shown ad: grants the reward, then raises onAdDismissedFullScreenContent. */
    fun dismiss() = state.dismiss(fullScreenContentCallback) { rewardListener?.onUserEarnedReward(RewardItem("reward", 1)) }

    companion object {
        @JvmStatic fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) =
            postLoad(adUnitId, loadCallback) { RewardedAd() }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardItem(val type: String, val amount: Int)
