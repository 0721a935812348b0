/*
 * Declares what the SDK's framework offers its callers: set-up with a WeSdkConfiguration and
 * teardown through release(), the context, the activity and a shared thread pool, and scheduling
 * of runnables with a delay and a background flag. It also holds app-wide flags such as consent
 * and debug mode, and takes permission results and back presses forwarded from activities.
 */
package com.we.sdk.core.internal.framework;

import android.app.Activity;
import android.content.Context;

import com.we.sdk.core.api.WeSdkConfiguration;

import java.util.concurrent.ExecutorService;

/**
 * The SDK's framework as apps and the SDK itself reach it through WeSdk.getDefault().
 */
public interface IFramework {

    IFramework getProxy();

    void initialize(Context context, WeSdkConfiguration configuration);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results);

    Context getContext();

    Activity getActivity();

    ExecutorService getThreadPool();

    void postMessage(Runnable r, boolean inBackground, long delayMillis);

    void removeMessage(Runnable r);

    void release();

    String getAppId();

    boolean isGdprConsent();

    void setGdprConsent(boolean gdprConsent);

    boolean isInited();

    boolean isDebugMode();

    void onBackPressed(Activity activity);
}
