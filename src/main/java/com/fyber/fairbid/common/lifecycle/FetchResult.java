/*
 * Records a fetch outcome with the clock time at which it was created. A null failure means
 * success, with or without a kept ad. Factory reads its Clock for every result it makes, so all
 * results from one factory share one time source.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.abstr.CachedAd;

/** The outcome of one fetch, stamped with its time: a fill, or the failure. */
public class FetchResult {
    private final long timestamp;
    private final FetchFailure fetchFailure;
    private final CachedAd cachedAd;

    public FetchResult(long timestamp, FetchFailure fetchFailure) {
        this(timestamp, fetchFailure, null);
    }

    public FetchResult(long timestamp, FetchFailure fetchFailure, CachedAd cachedAd) {
        this.timestamp = timestamp;
        this.fetchFailure = fetchFailure;
        this.cachedAd = cachedAd;
    }

    /** The fetched ad, where the fetch kept it. */
    public CachedAd getCachedAd() {
        return cachedAd;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public FetchFailure getFetchFailure() {
        return fetchFailure;
    }

    public boolean isSuccess() {
        return fetchFailure == null;
    }

    @Override
    public String toString() {
        // A failure prints through FetchFailure's data-class toString, showing its kind and
        // message.
        return isSuccess() ? "Fill" : fetchFailure.toString();
    }

    /** Creates fetch results stamped by its clock. */
    public static class Factory {
        private final Utils.Clock clock;

        public Factory(Utils.Clock clock) {
            this.clock = clock;
        }

        public FetchResult success() {
            // A success made here carries no ad, so getCachedAd returns null.
            return new FetchResult(clock.now(), null);
        }

        public FetchResult failure(FetchFailure failure) {
            return new FetchResult(clock.now(), failure);
        }

        /**
         * Gives the same result as failure(failure).
         */
        public FetchResult create(FetchFailure failure) {
            return failure(failure);
        }

        /** A fetched ad's result, stamped now. */
        public FetchResult create(CachedAd cachedAd) {
            return new FetchResult(clock.now(), null, cachedAd);
        }

        /** The result of a network that has not been asked yet. */
        public FetchResult notYetRequested() {
            // Counts as a failure, so isSuccess is false.
            return new FetchResult(clock.now(), new FetchFailure(RequestFailure.NOT_YET_REQUESTED, "Not yet requested"));
        }
    }
}
