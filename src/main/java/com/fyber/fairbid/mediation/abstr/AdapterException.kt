package com.fyber.fairbid.mediation.abstr

import mediation.adapters.AdapterErrorType

/** An adapter that can't initialise its network. */
class AdapterException(message: String?) : Exception(message) {
    /** An init failure of a known kind, with its detail. */
    constructor(errorType: AdapterErrorType, message: String? = null) : this(listOfNotNull(errorType.name, message).joinToString(": "))
}
