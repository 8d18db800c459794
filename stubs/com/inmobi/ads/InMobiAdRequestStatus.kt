// Stand-in for the InMobi SDK (an ad service that is not available here): only the members that the project calls.
package com.inmobi.ads

/** The error object handed to a listener when a load fails. */
class InMobiAdRequestStatus(val message: String)
