package mediation.adapters

/** The SDK-wide settings, by section, that the networks fall back to. */
class SdkConfiguration : AuctionConfig()
