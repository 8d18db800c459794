// Stand-in for the Amazon APS SDK (an ad service that is not available here): only the members that the project calls.
package com.amazon.device.ads

/** Present only so that the project's class-path check by name finds the SDK. */
class DtbConstants private constructor()
