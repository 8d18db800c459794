// Stand-in for the ironSource SDK (an ad service that is not available here): only the members that the project calls.
package com.ironsource.mediationsdk.logger

/** The error object handed to a listener when a load or a show fails. */
class IronSourceError(val errorCode: Int, val errorMessage: String)
