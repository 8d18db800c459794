/*
 * Lets an adapter keep a fetched ad until it is shown.
 */
package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.AdDisplay;

/** A fetched ad that waits to be shown. */
public interface CachedAd {
    boolean isAvailable();

    AdDisplay show();
}
