// Stand-in for the Vungle (Liftoff Monetize) SDK's full-screen ad activity (an ad service that is not available here).
package com.vungle.warren.ui

import android.app.Activity

/** The screen that a Vungle full-screen ad plays in. */
class VungleActivity : Activity()
