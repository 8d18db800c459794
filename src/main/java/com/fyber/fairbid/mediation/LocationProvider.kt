package com.fyber.fairbid.mediation

/** The device location, where the app has it. */
class LocationProvider
