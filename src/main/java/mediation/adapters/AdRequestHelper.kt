package mediation.adapters

/** The Google ad request helper that the Ad Manager adapter keeps; the adapter builds its requests itself. */
object AdRequestHelper
