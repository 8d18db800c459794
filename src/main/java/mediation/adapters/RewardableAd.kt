package mediation.adapters

/** A cached ad that grants a reward when watched. */
interface RewardableAd
