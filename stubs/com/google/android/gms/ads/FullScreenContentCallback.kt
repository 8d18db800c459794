// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

/** Display events of a full-screen ad; the project's callbacks override what they need. */
abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/** Answers to a load: the loaded ad, or a LoadAdError. */
abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** A blank ad unit id fails with code 1 (invalid request); otherwise the ad is delivered. Both on the main thread. */
internal fun <T> postLoad(adUnitId: String, callback: AdLoadCallback<T>, make: () -> T) {
    mainHandler.post {
        // A blank id is the only failure here; a real load can also fail on network errors or when
        // no ad fills the request.
        if (adUnitId.isBlank()) callback.onAdFailedToLoad(LoadAdError(1, "Invalid ad unit id"))
        else callback.onAdLoaded(make())
    }
}

/** The screen is AdScreenActivity: show raises shown and impression; click() and dismiss() on the ad raise the rest. */
internal class FullScreenState {
    private var shown = false
    private var open = false

    fun show(cb: FullScreenContentCallback?): Boolean {
        if (shown) {
            cb?.onAdFailedToShowFullScreenContent(AdError(0, "The ad has already been shown"))
            return false
        }
        shown = true
        open = true
        cb?.onAdShowedFullScreenContent()
        cb?.onAdImpression()
        return true
    }

    fun click(cb: FullScreenContentCallback?) { if (open) cb?.onAdClicked() }

    fun dismiss(cb: FullScreenContentCallback?, beforeClose: () -> Unit = {}) {
        if (!open) return
        open = false
        beforeClose()
        cb?.onAdDismissedFullScreenContent()
    }
}
