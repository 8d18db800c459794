// Stand-in for the Ogury SDK (an ad service that is not available here): the start configuration and its builder.
package com.ogury.sdk

import android.content.Context

class OguryConfiguration private constructor(val context: Context?, val assetKey: String?, val monitoringInfo: Map<String, String>) {
    class Builder(private val context: Context?, private val assetKey: String?) {
        private val monitoringInfo = HashMap<String, String>()

        fun putMonitoringInfo(key: String, value: String): Builder = apply { monitoringInfo[key] = value }

        fun build(): OguryConfiguration = OguryConfiguration(context, assetKey, HashMap(monitoringInfo))
    }
}
