package com.fyber.fairbid.mediation.pmn

/** What a programmatic network puts into the auction request: its name, its app id and its bidding token. */
data class ProgrammaticSessionInfo(val networkName: String, val bidderAppId: String?, val signalData: String?)
