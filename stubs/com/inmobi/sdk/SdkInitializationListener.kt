// Stand-in for the InMobi SDK (an ad service that is not available here): only the members that the project calls.
package com.inmobi.sdk

/** Init result: a null error means success. Has a default body. */
interface SdkInitializationListener {
    fun onInitializationComplete(error: Error?) {}
}
