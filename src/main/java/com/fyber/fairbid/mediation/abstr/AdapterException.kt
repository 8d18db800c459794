package com.fyber.fairbid.mediation.abstr

/** An adapter that can't initialise its network. */
class AdapterException(message: String?) : Exception(message)
