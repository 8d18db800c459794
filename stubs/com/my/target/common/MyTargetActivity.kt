// Stand-in for the myTarget SDK (an ad service that is not available here): only the members that the project calls.
package com.my.target.common

import android.app.Activity

/** The SDK's ad activity; the project checks that this class exists. */
class MyTargetActivity : Activity()
