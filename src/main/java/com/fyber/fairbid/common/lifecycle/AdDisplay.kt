/*
 * Bundles the futures and streams through which one ad show reports its events. Each future
 * completes at most once, so a repeated event of that kind is ignored, while the two streams pass
 * on every event.
 */
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.common.concurrency.SettableFuture

/** The events of one show: the display outcome, clicks, the impression, the reward and the close. */
class AdDisplay private constructor(val supportsBillableImpressionCallback: Boolean) {
    val displayEventStream: EventStream<DisplayResult> = EventStream()
    val clickEventStream: EventStream<Boolean> = EventStream()
    val adDisplayedListener: SettableFuture<Boolean> = SettableFuture.create()
    val billableImpressionListener: SettableFuture<Boolean> = SettableFuture.create()
    val rewardListener: SettableFuture<Boolean> = SettableFuture.create()
    val closeListener: SettableFuture<Boolean> = SettableFuture.create()
    val reportAdMetadataListener: SettableFuture<Result<MetadataReport>> = SettableFuture.create()

    /**
     * The listener runs on the sending thread. Since adDisplayedListener keeps only its first
     * value, a later display result never changes it.
     */
    init {
        // The first display result tells whether the ad was displayed.
        displayEventStream.addListener({ adDisplayedListener.set(it.isSuccess) }, Runnable::run)
    }

    class Builder {
        /**
         * Stays false unless the builder is told otherwise.
         */
        private var supportsBillableImpressionCallback = false

        fun supportsBillableImpressionCallback(supports: Boolean) = apply { supportsBillableImpressionCallback = supports }

        fun build() = AdDisplay(supportsBillableImpressionCallback)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
