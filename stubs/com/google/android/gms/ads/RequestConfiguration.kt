// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads

class RequestConfiguration private constructor(
    val tagForChildDirectedTreatment: Int,
    val testDeviceIds: List<String>
) {
    fun toBuilder(): Builder = Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment).setTestDeviceIds(testDeviceIds)

    class Builder {
        private var tag = -1
        private var ids: List<String> = emptyList()
        fun setTagForChildDirectedTreatment(tag: Int): Builder = apply { this.tag = tag }
        fun setTestDeviceIds(ids: List<String>?): Builder = apply { this.ids = ids?.toList() ?: emptyList() }
        fun build() = RequestConfiguration(tag, ids)
    }
}
