package com.fyber.fairbid.mediation.abstr

import mediation.adapters.AdapterErrorCode
import mediation.adapters.AdapterErrorType

/** An adapter that can't initialise its network. */
class AdapterException(message: String?) : Exception(message) {
    /** Why the network could not be initialised, when the adapter tells. */
    var errorCode: AdapterErrorCode? = null
        private set

    /** An init failure of a known kind, with its detail. */
    constructor(errorType: AdapterErrorType, message: String? = null) : this(listOfNotNull(errorType.name, message).joinToString(": "))

    constructor(errorCode: AdapterErrorCode, message: String?) : this(message) {
        this.errorCode = errorCode
    }
}
