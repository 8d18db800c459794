package com.fyber.fairbid.mediation.abstr

import mediation.adapters.AdapterErrorCode

/** An adapter that can't initialise its network. */
class AdapterException(message: String?) : Exception(message) {
    /** An adapter exception with the code of why the adapter can't start. */
    constructor(errorCode: AdapterErrorCode, message: String?) : this(message)
}
