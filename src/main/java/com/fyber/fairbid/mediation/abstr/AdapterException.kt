package com.fyber.fairbid.mediation.abstr

import mediation.adapters.AdapterErrorType

/** An adapter that can't initialise its network. */
class AdapterException(message: String?) : Exception(message) {
    constructor(errorType: AdapterErrorType, message: String?) : this("$errorType: $message")
}
