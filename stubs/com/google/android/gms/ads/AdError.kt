// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String) {
    override fun toString() = "AdError(code=$code, message=$message)"
}

class LoadAdError(code: Int, message: String) : AdError(code, message)
