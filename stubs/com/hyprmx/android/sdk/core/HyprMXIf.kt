// Stand-in for the HyprMX SDK (an ad service that is not available here): only the members that the project calls.
package com.hyprmx.android.sdk.core

interface HyprMXIf {
    fun interface HyprMXInitializationListener {
        fun onInitialized(success: Boolean)
    }
}
