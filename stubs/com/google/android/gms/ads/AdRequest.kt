// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads

import android.os.Bundle

/** The request options are accepted and not used: the stand-in serves no real ads. */
open class AdRequest protected constructor() {
    open class Builder {
        fun setAdString(adString: String): Builder = this
        fun setRequestAgent(requestAgent: String): Builder = this
        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder = this
        open fun build(): AdRequest = AdRequest()
    }
}
