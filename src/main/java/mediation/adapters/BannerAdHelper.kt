package mediation.adapters

/** The Pangle banner API that the adapter hands to its banner loaders. */
object BannerAdHelper
