package com.fyber.fairbid.internal

import mediation.adapters.OsRequirement

/** The state of the SDK. */
class FairBidState(val osRequirement: OsRequirement, val utils: Utils)
