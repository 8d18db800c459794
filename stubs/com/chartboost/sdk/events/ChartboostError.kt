// Stand-in for the Chartboost SDK (an ad service that is not available here): only the members that the project calls.
package com.chartboost.sdk.events

class ChartboostError(val code: Code, val message: String) {
    enum class Code { INVALID_CREDENTIALS, INVALID_LOCATION, NO_AD_CACHED }
}
