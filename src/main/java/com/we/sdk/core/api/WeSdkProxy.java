/*
 * Wraps a framework instance and is the object callers actually use: it checks arguments, forwards
 * most calls to the wrapped WeSdk, and keeps the initialized state itself. initialize()
 * re-registers activity lifecycle callbacks that feed LifecycleManager and lets the delegate set
 * itself up. It then starts background work: a config refresh followed by a mediation config
 * fetch, and uploads of stored crash and track files. isInited() and onBackPressed() are answered
 * here without the delegate, because WeSdk's versions of those two call back into this proxy.
 */
package com.we.sdk.core.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.we.sdk.core.common.crash.CrashManager;
import com.we.sdk.core.http.HttpResponse;
import com.we.sdk.core.http.ResponseCallback;
import com.we.sdk.core.common.http.track.file.TrackFileManager;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;
import com.we.sdk.core.internal.config.model.MediationConfig;
import com.we.sdk.core.internal.framework.IFramework;
import com.we.sdk.core.internal.utils.ApiClient;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

final class WeSdkProxy implements IFramework {
    /**
     * The wrapped WeSdk; its methods reject calls until it has built this proxy.
     */
    private IFramework delegate;
    private boolean initialized;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    protected WeSdkProxy(IFramework framework) {
        this.delegate = framework;
    }

    @Override
    public IFramework getProxy() {
        return this;
    }

    @Override
    public void initialize(Context context, WeSdkConfiguration configuration) {
        if (context == null) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("Context is null");
        }
        if (configuration == null) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("TaurusSdkConfiguration is null");
        }
        // Cleared first so isInited() reports false while a repeated initialize() runs, and stays
        // false if any later step throws.
        initialized = false;
        // The casts below throw ClassCastException if the application context is not an
        // Application.
        Context appContext = context.getApplicationContext();
        CrashManager.init(context, 10 * 1024 * 1024, 100);
        // A later initialize() replaces the callbacks an earlier one registered.
        ((Application) appContext).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleCallbacks =
                new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityStopped(Activity activity) {
                        LifecycleManager.getInstance().onStop(activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        LifecycleManager.getInstance().onStart(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        LifecycleManager.getInstance().onResume(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        LifecycleManager.getInstance().onPause(activity);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        LifecycleManager.getInstance().onDestroy(activity);
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        LifecycleManager.getInstance().onCreate(activity);
                    }
                });

        // Runs after the checks and callback setup and before startBackgroundTasks(), whose
        // requests rely on the ApiClient that the delegate initialises.
        delegate.initialize(context, configuration);

        startBackgroundTasks();
        // Set once the background work has been queued, though that work may still be pending.
        initialized = true;
    }

    private void startBackgroundTasks() {
        // The mediation config is requested only after the refresh reports success; its response
        // is ignored and a failure is only logged.
        ApiClient.refreshConfig(new ApiClient.SuccessCallback() {
            @Override
            public void onSuccess() {
                ApiClient.fetchMediationConfig(new ResponseCallback<MediationConfig>() {
                    @Override
                    public <R extends HttpResponse<MediationConfig>> void onResponse(R response) {

                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        LogUtil.d(WeSdk.TAG, "onFailure: statusCode=" + statusCode);
                    }
                });
            }
        });

        // With inBackground false and delay -1, WeSdk hands this straight to its MessageDispatcher
        // with no delay.
        postMessage(new Runnable() {

            @Override
            public void run() {
                // report crash files
                List<File> crashFiles = CrashManager.getCrashFiles();
                LogUtil.v(WeSdk.TAG, "crash files: " + crashFiles);
                // Each crash file is deleted only in the success callback, so a file whose report
                // fails stays on disk.
                for (final File file : crashFiles) {
                    ApiClient.reportCrash(CrashManager.readFileContent(file),
                            new ApiClient.SuccessCallback() {

                                @Override
                                public void onSuccess() {
                                    if (CrashManager.deleteFile(file)) {
                                        LogUtil.v(WeSdk.TAG, "Success to delete file: " + file);
                                    } else {
                                        LogUtil.w(WeSdk.TAG, "Failed to delete file: " + file);
                                    }
                                }
                            });
                }
            }
        }, false, -1);

        postMessage(new Runnable() {

            @Override
            public void run() {
                // report track files
                List<File> trackFiles = TrackFileManager.getTrackFiles();
                LogUtil.v(WeSdk.TAG, "track files: " + trackFiles);
                for (final File file : trackFiles) {
                    ApiClient.sendRequest(TrackFileManager.readFileContent(file),
                            new ResponseCallback<Void>() {

                                @Override
                                public <R extends HttpResponse<Void>> void onResponse(R response) {
                                    // onResponse deletes the file; onFailure leaves it in place.
                                    if (TrackFileManager.deleteFile(file)) {
                                        LogUtil.v(WeSdk.TAG, "Success to delete file: " + file);
                                    } else {
                                        LogUtil.w(WeSdk.TAG, "Failed to delete file: " + file);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String errorMessage) {

                                }
                            }
                    );
                }
            }
        }, false, -1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        delegate.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public Activity getActivity() {
        return delegate.getActivity();
    }

    @Override
    public ExecutorService getThreadPool() {
        return delegate.getThreadPool();
    }

    @Override
    public void postMessage(Runnable r, boolean inBackground, long delayMillis) {
        // Rejected here so that a null never reaches either queue in WeSdk.
        if (r == null) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("Runnable is null!");
        }
        delegate.postMessage(r, inBackground, delayMillis);
    }

    @Override
    public void removeMessage(Runnable r) {
        if (r == null) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("Runnable is null!");
        }
        delegate.removeMessage(r);
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public String getAppId() {
        return delegate.getAppId();
    }

    @Override
    public boolean isGdprConsent() {
        return delegate.isGdprConsent();
    }

    @Override
    public void setGdprConsent(boolean gdprConsent) {
        delegate.setGdprConsent(gdprConsent);
    }

    @Override
    public boolean isInited() {
        // Read from this proxy, not the delegate: WeSdk.isInited() returns this value, so
        // forwarding would recurse without end.
        return initialized;
    }

    @Override
    public boolean isDebugMode() {
        return delegate.isDebugMode();
    }

    @Override
    public void onBackPressed(Activity activity) {
        // Goes straight to LifecycleManager; WeSdk.onBackPressed() calls this method, so
        // forwarding there would recurse.
        LifecycleManager.getInstance().onBackPressed(activity);
    }
}
