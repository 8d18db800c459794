/*
 * Describes an ad unit as plain data. Its two derived settings read the config again on every
 * access: preload is false and networkTimeout is 10 when they are unset.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.display.NetworkModel

/**
 * One ad unit of a placement: its network instances in waterfall order, the auction address, its
 * settings (falling back to the SDK's for the ad type), its capping rules and its fallback mode.
 */
class AdUnit(
    val id: Int,
    val name: String,
    val networkModels: List<NetworkModel>,
    val url: String = "",
    val config: AuctionConfig = AuctionConfig(),
    val cappingRules: List<CappingRule> = emptyList(),
    val fallbackMode: FallbackModes = FallbackModes.WATERFALL_THEN_EXCHANGE
) {
    /** The order of the fallbacks when the auction has no fill. */
    enum class FallbackModes { WATERFALL_THEN_EXCHANGE, EXCHANGE_THEN_WATERFALL, NONE, BY_PRICE }

    /** Whether the ad unit's ad is requested once when mediation starts (its `preload` setting). */
    val preload: Boolean get() = config.get("preload", false)

    /** The network request timeout, in seconds. */
    val networkTimeout: Int get() = config.get("network_timeout", 10)

    companion object {
        // A shared empty unit with id 0, no name, no networks, the default config and the
        // WATERFALL_THEN_EXCHANGE fallback. @JvmField exposes it to Java as a static field.
        @JvmField
        val NO_AD_UNIT = AdUnit(0, "", emptyList())
    }
}
