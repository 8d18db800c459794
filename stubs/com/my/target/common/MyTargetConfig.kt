// Stand-in for the myTarget SDK (an ad service that is not available here): only the members that the project calls.
package com.my.target.common

/** SDK settings: the test device ids. */
class MyTargetConfig private constructor(val testDevices: List<String>) {
    class Builder {
        private var testDevices = emptyList<String>()
        fun from(config: MyTargetConfig) = apply { testDevices = config.testDevices }
        fun withTestDevices(vararg ids: String) = apply { testDevices = ids.toList() }
        fun build() = MyTargetConfig(testDevices)
    }
}
