/*
 * Declares what an adapter whose network bids must supply: the ad types it can bid on and, per
 * instance and request, its session info.
 */
package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.EnumSet;

/** An adapter whose network also bids in the auction. */
public interface ProgrammaticNetworkAdapter {
    /**
     * The ad types the network can bid on, across all of its instances.
     */
    EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities();

    /** The network's part of the auction request for the instance, or null when it can't bid. */
    ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel network, MediationRequest mediationRequest);
}
