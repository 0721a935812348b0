package com.we.sdk.core.api.ad.lifecycle;

import android.app.Activity;

/**
 * Activity events an ad adapter receives once it is registered with the LifecycleManager.
 */
public interface LifecycleListener {

    /**
     * Each event carries its activity, so one listener can serve several activities.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);
}
