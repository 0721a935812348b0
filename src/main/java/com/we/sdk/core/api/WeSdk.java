/*
 * Implements the SDK's core framework object: one instance, wrapped by WeSdkProxy at class load
 * and exposed through getDefault(), holds the contexts, configuration and consent flag. Each
 * overriding method other than getProxy() first runs ensureProxy(). initialize() stores the
 * contexts and builds the background handler on the shared bg-worker thread. It then sets up
 * preferences, the API client, remote config, the image loader and creatives, in that order.
 * postMessage() and removeMessage() route runnables to that handler or to a MessageDispatcher, and
 * release() clears sessions, images, crash and track state.
 */
package com.we.sdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.we.sdk.core.common.config.ConfigManager;
import com.we.sdk.core.common.image.loader.DisplayOptions;
import com.we.sdk.core.common.image.loader.ImageLoader;
import com.we.sdk.core.common.image.loader.ImageLoaderConfiguration;
import com.we.sdk.core.common.image.loader.option.ImageScale;
import com.we.sdk.core.common.crash.CrashManager;
import com.we.sdk.core.common.http.track.file.TrackFileManager;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.creative.CreativeManager;
import com.we.sdk.core.internal.session.SessionManager;
import com.we.sdk.core.internal.framework.IFramework;
import com.we.sdk.core.internal.utils.ApiClient;
import com.we.sdk.core.internal.utils.MessageDispatcher;
import com.we.sdk.core.internal.utils.SpUtil;
import com.we.sdk.core.internal.utils.UuidProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WeSdk implements IFramework {
    public static final String TAG = "WeSdk";

    /**
     * Shared by every caller of getThreadPool() and created at class load; release() leaves it
     * running.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    private static boolean testMode;
    private static boolean logEnable;
    private Context activityContext;
    private Context appContext;
    private WeSdkConfiguration configuration;
    private boolean gdprConsent;

    /**
     * Runs during class initialization, before workThread is assigned, which works because the
     * constructor only creates the dispatcher; from here on ensureProxy() passes for this
     * instance.
     */
    private static IFramework defaultInstance = new WeSdk().getProxy();

    /**
     * Static and null until initialize(), so background posts made earlier are dropped without
     * error; each initialize() replaces it with a new handler on the same looper.
     */
    private static Handler workHandler;
    /**
     * Posted Runnables never reach this callback, since Handler runs a message's Runnable
     * directly; returning false passes other messages on to handleMessage().
     */
    private static Handler.Callback workCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };
    /**
     * Priority 10 is Android's THREAD_PRIORITY_BACKGROUND; the thread is started once in the
     * static block below.
     */
    private static HandlerThread workThread = new HandlerThread("bg-worker", 10);

    static {
        workThread.start();
    }

    private MessageDispatcher dispatcher = new MessageDispatcher();
    private WeSdkProxy proxy;

    private WeSdk() {
    }

    public static void setTestMode(boolean test) {
        WeSdk.testMode = test;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setLogEnable(boolean logEnable) {
        WeSdk.logEnable = logEnable;
    }

    public static boolean isLogEnable() {
        return logEnable;
    }

    public static IFramework getDefault() {
        return defaultInstance;
    }

    @Override
    public IFramework getProxy() {
        if (proxy == null) {
            proxy = new WeSdkProxy(this);
        }
        return proxy;
    }

    /**
     * Throws until getProxy() has created the wrapper for this instance; for defaultInstance that
     * happened at class load.
     */
    private void ensureProxy() {
        if (proxy == null) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("You must call the method using proxy!");
        }
    }

    @Override
    public void initialize(Context context, WeSdkConfiguration configuration) {
        ensureProxy();
        this.configuration = configuration;
        String appId = configuration.getAppId();
        if (TextUtils.isEmpty(appId)) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("AppId is null");
        }
        // getActivity() returns this value only when initialize() was given an Activity.
        activityContext = context;
        appContext = context.getApplicationContext();

        // getLooper() only waits for the already started workThread to prepare its looper.
        workHandler = new WorkThreadHandler(workThread.getLooper(), workCallback);

        // Preferences must be initialised before the app id can be stored in them.
        SpUtil.getDefault().init(appContext);
        SpUtil.getDefault().putString("app_id", appId);

        LogUtil.i(TAG, "uuid: " + UuidProvider.getUuid(appContext));

        // ApiClient gets the context as passed, possibly an Activity, while the other helpers get
        // the application context.
        ApiClient.init(context);
        ConfigManager.getInstance().init(appContext);
        initImageLoader(appContext);

        // appContext must be assigned before this, because the creative task reads it on another
        // thread.
        initCreatives();

        LogUtil.i(TAG, "Sdk has been initialized.");
    }

    /**
     * Uses a fresh cached pool rather than the shared threadPool, so initialize() returns without
     * waiting for CreativeManager.init.
     */
    private void initCreatives() {
        ExecutorService pool = Executors.newCachedThreadPool();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                CreativeManager.init(appContext);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        ensureProxy();
    }

    @Override
    public Context getContext() {
        ensureProxy();
        return this.appContext;
    }

    @Override
    public Activity getActivity() {
        ensureProxy();
        return activityContext instanceof Activity ? (Activity) activityContext : null;
    }

    @Override
    public ExecutorService getThreadPool() {
        ensureProxy();
        return threadPool;
    }

    @Override
    public void postMessage(Runnable r, boolean inBackground, long delayMillis) {
        ensureProxy();
        LogUtil.v(TAG, "call postMessage(): r=" + r + ", inBackground=" + inBackground +
                ", delay=" + delayMillis);
        // Example: delay -1 goes to dispatcher.post() when inBackground is false, but becomes
        // postDelayed(r, 0) on the work handler when true.
        if (inBackground) {
            if (workHandler != null) {
                workHandler.postDelayed(r, delayMillis >= 0 ? delayMillis : 0);
            }
        } else {
            if (delayMillis < 0) {
                if (dispatcher != null) {
                    dispatcher.post(r);
                }
            } else {
                if (dispatcher != null) {
                    dispatcher.postDelayed(r, delayMillis);
                }
            }
        }
    }

    @Override
    public void removeMessage(Runnable r) {
        ensureProxy();
        // The runnable is removed from both queues because callers do not say where it was posted;
        // an exception from either removal is swallowed.
        try {
            if (workHandler != null) {
                workHandler.removeCallbacks(r);
            }
        } catch (Exception e) {

        }
        try {
            if (dispatcher != null) {
                dispatcher.remove(r);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void release() {
        ensureProxy();
        destroy();
    }

    @Override
    public String getAppId() {
        ensureProxy();
        // configuration is null until initialize(), so this and isDebugMode() need initialization
        // first.
        return configuration.getAppId();
    }

    @Override
    public boolean isGdprConsent() {
        ensureProxy();
        // Held only in memory; false until setGdprConsent() is called.
        return gdprConsent;
    }

    @Override
    public void setGdprConsent(boolean gdprConsent) {
        ensureProxy();
        this.gdprConsent = gdprConsent;
    }

    @Override
    public boolean isInited() {
        ensureProxy();
        // The proxy answers from its own flag and does not call back here, so there is no loop.
        return proxy.isInited();
    }

    @Override
    public boolean isDebugMode() {
        ensureProxy();
        return configuration.isDebug();
    }

    @Override
    public void onBackPressed(Activity activity) {
        ensureProxy();
        proxy.onBackPressed(activity);
    }

    private void initImageLoader(Context context) {
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4.
        DisplayOptions defaultOptions = new DisplayOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .scaleType(ImageScale.EXACTLY)
                .build();
        ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheSize(52428800)
                .displayOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(loaderConfiguration);
    }

    private void destroy() {
        LogUtil.d(TAG, "call destroy()");
        SessionManager.getInstance().clear();
        ImageLoader.getInstance().destroy();
        CrashManager.release();
        TrackFileManager.release();
    }

    static class WorkThreadHandler extends Handler {

        WorkThreadHandler(Looper looper, Handler.Callback callback) {
            super(looper, callback);
        }
    }

}
