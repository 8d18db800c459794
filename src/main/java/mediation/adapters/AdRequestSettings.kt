package mediation.adapters

/** The settings of one ad request that the Verve listeners are made with; none are set yet. */
class AdRequestSettings
