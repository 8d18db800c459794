/*
 * Keeps the foreground activity through a weak reference, so this object does not keep it alive,
 * and keeps the application context strongly. setActivity is the only writer of both. bind and
 * unbind do nothing until a non-null activity has supplied an Application context. Activity
 * listeners are called synchronously on the thread that calls setActivity.
 */
package com.fyber.fairbid.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import mediation.adapters.AppPauseSignal;

/**
 * Holds the application context and the activity in the foreground, tells its listeners when the
 * activity changes and registers activity lifecycle callbacks with the application.
 */
public class ContextReference {
    public interface ActivityListener {
        void onActivityChanged(ContextReference contextReference, Activity activity);
    }

    private volatile Context applicationContext;
    /**
     * Starts empty, so getForegroundActivity returns null until setActivity runs.
     */
    private volatile WeakReference<Activity> foregroundActivity = new WeakReference<>(null);
    public final AppPauseSignal backgroundSignal = new AppPauseSignal();
    /**
     * Being a set, adding the same listener twice keeps one entry, and the set may change while
     * setActivity iterates it.
     */
    public final Collection<ActivityListener> activityListeners = new CopyOnWriteArraySet<>();

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Activity getForegroundActivity() {
        return foregroundActivity.get();
    }

    /** Keeps the activity and its application context, and tells the activity listeners. */
    public void setActivity(Activity activity) {
        // A null activity clears the foreground activity but leaves the application context and
        // the background watch as they were.
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
            backgroundSignal.watch((Application) applicationContext);
        }
        // The reference is replaced before the listeners run, so they can read the new activity
        // through getForegroundActivity.
        foregroundActivity = new WeakReference<>(activity);
        for (ActivityListener listener : activityListeners) {
            listener.onActivityChanged(this, activity);
        }
    }

    /** Registers the callbacks with the application. */
    public void bind(Application.ActivityLifecycleCallbacks callbacks) {
        if (applicationContext instanceof Application) {
            ((Application) applicationContext).registerActivityLifecycleCallbacks(callbacks);
        }
    }

    /** Unregisters the callbacks from the application. */
    public void unbind(Application.ActivityLifecycleCallbacks callbacks) {
        if (applicationContext instanceof Application) {
            ((Application) applicationContext).unregisterActivityLifecycleCallbacks(callbacks);
        }
    }

    /** Adds a listener that hears each change of the foreground activity. */
    public void addActivityListener(ActivityListener listener) {
        activityListeners.add(listener);
    }
}
