// Stand-in for the myTarget SDK (an ad service that is not available here): only the members that the project calls.
package com.my.target.common

/** Read by reflection for the SDK version. */
object MyTargetVersion {
    const val VERSION = "5.20.0"
}
