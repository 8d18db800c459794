package mediation.adapters

/** An object that handles a network's ads for an adapter. */
interface AdAdapter
