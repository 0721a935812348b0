/*
 * A single process-wide instance passes each activity callback on to every registered listener, in
 * the order they registered. Listeners live in a CopyOnWriteArrayList, so one may register or
 * unregister during a dispatch without a ConcurrentModificationException. A dispatch already
 * running keeps iterating the list as it was when it started.
 */
package com.we.sdk.core.internal.lifecycle;

import android.app.Activity;

import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the app's activity events on to every registered LifecycleListener.
 */
public class LifecycleManager {
    private static final LifecycleManager INSTANCE = new LifecycleManager();

    /**
     * Each add or remove copies the backing array, while iteration reads a snapshot without
     * locking.
     */
    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public static LifecycleManager getInstance() {
        return INSTANCE;
    }

    public void register(LifecycleListener listener) {
        // Null is ignored, and a listener already present (by equals) is not added again, so it
        // hears each event only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never registered, or null, leaves the list unchanged.
     */
    public void unregister(LifecycleListener listener) {
        listeners.remove(listener);
    }

    public void onCreate(Activity activity) {
        // A listener that throws ends this loop, so listeners after it miss this event.
        for (LifecycleListener listener : listeners) {
            listener.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onDestroy(activity);
        }
    }

    public void onBackPressed(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onBackPressed(activity);
        }
    }
}
