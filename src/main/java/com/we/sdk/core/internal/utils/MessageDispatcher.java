package com.we.sdk.core.internal.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs posted work on the main thread; it can be created on any thread.
 */
public class MessageDispatcher {
    /**
     * Bound to the main looper, not the creating thread's, so creation off the main thread works.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable r) {
        handler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    public void remove(Runnable r) {
        // Removes only pending posts of this same Runnable instance.
        handler.removeCallbacks(r);
    }
}
