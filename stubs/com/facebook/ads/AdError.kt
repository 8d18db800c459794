// Stand-in for the Meta Audience Network SDK (an ad service that is not available here): only the members that the project calls.
package com.facebook.ads

/** The error object handed to a listener when a load fails. */
class AdError(val errorCode: Int, val errorMessage: String)
