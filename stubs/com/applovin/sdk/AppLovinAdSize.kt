// Stand-in for the AppLovin SDK (an ad service that is not available here): only the members that the project calls.
package com.applovin.sdk

/**
 * These sizes carry no dimensions, unlike AppLovin's, which have a width and height.
 */
enum class AppLovinAdSize { BANNER, LEADER }
