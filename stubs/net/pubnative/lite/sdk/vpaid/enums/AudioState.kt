// Stand-in for the Verve HyBid SDK (an ad service that is not available here): only the members that the project calls.
package net.pubnative.lite.sdk.vpaid.enums

enum class AudioState { MUTED, ON }
