// Stand-in for the Meta Audience Network SDK (an ad service that is not available here): only the members that the project calls.
package com.facebook.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicInteger

object BidderTokenProvider {
    private val counter = AtomicInteger()

    /** A bidding token made from the app's package name and a counter. */
    fun getBidderToken(context: Context?): String = "meta-${context?.packageName}-${counter.incrementAndGet()}"
}
