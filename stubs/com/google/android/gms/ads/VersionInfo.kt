// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads

class VersionInfo(private val major: Int, private val minor: Int, private val micro: Int) {
    override fun toString() = "$major.$minor.$micro"
}
