// Stand-in for the myTarget SDK (an ad service that is not available here): only the members that the project calls.
package com.my.target.ads

/** The error object handed to a listener when a load fails. */
class AdLoadingError(val code: Int, val message: String)
