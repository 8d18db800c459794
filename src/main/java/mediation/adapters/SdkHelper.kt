package mediation.adapters

/** The Pangle SDK API that the adapter keeps. */
object SdkHelper
