// Stand-in for the Verve HyBid SDK (an ad service that is not available here): only the members that the project calls.
package net.pubnative.lite.sdk.models

enum class ImpressionTrackingMethod { AD_VIEWABLE }
