// Stand-in for the Meta Audience Network SDK (an ad service that is not available here): only the members that the project calls.
package com.facebook.ads

import android.content.Context

/** Test devices and data processing options. */
object AdSettings {
    private val testDevices = mutableSetOf<String>()
    private var dataProcessingOptions = emptyList<String>()

    fun addTestDevice(deviceIdHash: String?) { deviceIdHash?.let { testDevices += it } }

    fun clearTestDevices() = testDevices.clear()

    fun isTestMode(context: Context?) = testDevices.isNotEmpty()

    fun setDataProcessingOptions(options: Array<String>) { dataProcessingOptions = options.toList() }

    /**
     * The country and state codes are dropped here; Audience Network applies them together with
     * the options.
     */
    fun setDataProcessingOptions(options: Array<String>, country: Int, state: Int) = setDataProcessingOptions(options)
}
