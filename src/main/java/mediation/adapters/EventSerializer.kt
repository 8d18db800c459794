package mediation.adapters

/** The events settings (enabled, and the event ids that are disabled), which the event sender follows. */
class EventSerializer : AuctionConfig()
