// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads.query

import android.content.Context
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mainHandler
import java.util.concurrent.atomic.AtomicInteger

/** A bidding signal: the query is built from the app package, the format and a counter. */
class QueryInfo private constructor(val query: String) {
    companion object {
        private val counter = AtomicInteger()

        /** Answers on the main thread. */
        @JvmStatic fun generate(context: Context, format: AdFormat, adRequest: AdRequest, callback: QueryInfoGenerationCallback) {
            // The query here is readable text and onFailure is never called; the SDK produces an
            // opaque signal and can report failure.
            val query = "${context.packageName}:${format.name.lowercase()}:${counter.incrementAndGet()}"
            mainHandler.post { callback.onSuccess(QueryInfo(query)) }
        }
    }
}

abstract class QueryInfoGenerationCallback {
    open fun onSuccess(queryInfo: QueryInfo) {}
    open fun onFailure(errorMessage: String) {}
}
