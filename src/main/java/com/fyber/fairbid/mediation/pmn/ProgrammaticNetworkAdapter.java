package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;

import java.util.EnumSet;

/** An adapter whose network also bids in the auction. */
public interface ProgrammaticNetworkAdapter {
    EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities();
}
