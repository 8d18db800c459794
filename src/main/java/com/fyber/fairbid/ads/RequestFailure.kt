/*
 * Lists the reasons a request or fetch can report for failing.
 */
package com.fyber.fairbid.ads

/** Why a request or fetch failed. */
enum class RequestFailure {
    CANCELED, CONFIGURATION_ERROR, INTERNAL, NETWORK_ERROR, NOT_YET_REQUESTED, NO_FILL, REMOTE_ERROR, TIMEOUT, UNKNOWN
}
