/*
 * Carries an optional error code with an adapter's init failure, and builds its message from the
 * code and the text.
 */
package com.fyber.fairbid.mediation.abstr

import mediation.adapters.AdapterErrorCode

/** An adapter that can't initialise its network. */
class AdapterException(message: String?) : Exception(message) {
    /** Why the network could not be initialised, when the adapter tells. */
    var errorCode: AdapterErrorCode? = null
        private set

    /**
     * For a code named X and the text "m", the message is "X: m"; with no text it is just "X".
     */
    constructor(errorCode: AdapterErrorCode, message: String? = null) : this(listOfNotNull(errorCode.name, message).joinToString(": ")) {
        this.errorCode = errorCode
    }
}
