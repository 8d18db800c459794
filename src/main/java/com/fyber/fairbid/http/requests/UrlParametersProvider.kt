package com.fyber.fairbid.http.requests

import com.fyber.fairbid.internal.Utils
import mediation.adapters.AppMetadataProvider
import mediation.adapters.ConnectivityMonitor
import mediation.adapters.FairBidStateHolder
import mediation.adapters.ScreenUtils
import mediation.adapters.Storage
import mediation.adapters.StorageRepository

/** The parameters that the SDK's requests carry. */
class UrlParametersProvider(val fairBidStateHolder: FairBidStateHolder, val utils: Utils, val storageRepository: StorageRepository, val screenUtils: ScreenUtils,
    val connectivityMonitor: ConnectivityMonitor, val appMetadataProvider: AppMetadataProvider, val storage: Storage)
