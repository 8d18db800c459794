/*
 * Lets the SDK handle any network's banner through one set of calls. It reads the view and its
 * size, asks whether the banner may refresh or be destroyed, and registers a listener for size
 * changes.
 */
package com.fyber.fairbid.common.banner;

import android.view.View;

/** A network's banner view, as the SDK places, sizes, refreshes and destroys it. */
public interface BannerWrapper {
    interface OnSizeChangeListener {
        void onSizeChange(int width, int height);
    }

    boolean isViewAvailable();

    int getAdWidth();

    int getAdHeight();

    View getRealBannerView();

    boolean isUsingFullWidth();

    boolean destroyBanner(boolean forceDestroy);

    void setSizeChangeListener(OnSizeChangeListener listener);

    boolean canRefresh();

    /** Called once the banner view is attached to the screen. */
    default void onBannerAttachedToView() {
    }
}
