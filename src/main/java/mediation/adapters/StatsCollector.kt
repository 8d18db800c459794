package mediation.adapters

/** Collects the SDK's ad lifecycle statistics. */
class StatsCollector
