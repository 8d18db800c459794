// Stand-in for the Ogury banner sizes (an ad service that is not available here): only the size the project uses.
package com.ogury.ed

enum class OguryBannerAdSize { SMALL_BANNER_320x50 }
