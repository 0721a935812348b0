/*
 * Provides the shared base for ad controllers: a subclass supplies loadAd, getAdView, getHtml and
 * destroy, and this class runs loading, status changes and listener callbacks around them.
 * innerLoadAd checks the AdStatus and marks it loading. It then posts work to the main thread that
 * registers an optional lifecycle listener, arms a 30-second failure message and calls loadAd. The
 * subclass reports back through the AdListener from getListener, whose callbacks go to the notify
 * methods; these update AdStatus, send request tracking and forward events with the line item's
 * med id. Shows and clicks decide when the ad is marked consumed, either at once or after a delay
 * taken from the line item's banner cache settings. A PopupWindow path places a banner over an
 * Activity for Unity, and deprecated helpers poll a container's place on screen to report
 * impressions, all through one main-looper handler.
 */
package com.we.sdk.core.internal.ad;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.we.sdk.core.api.ad.interaction.InteractionChecker;
import com.we.sdk.core.api.ad.interaction.SimpleImpressionListener;
import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.listener.ImpressionListener;
import com.we.sdk.core.api.listener.VisibilityChangeListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.model.Network;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.api.utils.ScreenUtil;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;
import com.we.sdk.core.internal.config.model.LineItem;
import com.we.sdk.core.internal.listener.InnerAdListener;
import com.we.sdk.core.internal.tracker.RequestTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Each instance owns one LineItem and one AdStatus built from its request, cache and freeze times;
 * posted work and delayed messages all go through mUIHandler and run on the main thread.
 */
public abstract class BaseAdController extends AdAdapter {
    /**
     * Should be a subclass of Activity
     */
    private Context mContext;
    /**
     * The constructor casts the given ILineItem to LineItem, so any other implementation fails
     * there with ClassCastException; updateLineItem copies into this same object rather than
     * replacing it.
     */
    private LineItem mLineItem;
    /**
     * Built once in the constructor from the line item's timeouts; later updateLineItem calls do
     * not rebuild it.
     */
    private AdStatus mStatus;
    /**
     * An ImpressionHandler bound to the main looper; it keeps only a weak reference back to this
     * controller.
     */
    private Handler mUIHandler;
    /**
     * Fetched from getLifecycleListener on the first load that needs it and reused after; stays
     * null when the subclass returns null.
     */
    private LifecycleListener mLifecycleListener;
    private ViewGroup mContainer;

    /**
     * Single listener handed to subclasses through getListener; each callback goes straight to the
     * matching notify method.
     */
    private AdListener mAdListener;
    /**
     * Every notify method checks this for null, so events before setAdListener still update status
     * and tracking but reach no downstream listener.
     */
    private InnerAdListener mInnerAdListener;
    /**
     * Set inside the posted destroy task, so it turns true only after that task runs; the
     * impression poll stops once it is true.
     */
    private boolean mIsDestroyed;

    // Unity Adapter use
    private PopupWindow mPopupWindow;// unity banner use

    /**
     * One-shot guards for the shown, click and close callbacks; notifyAdLoaded clears all three so
     * each newly loaded ad can report each event once.
     */
    private boolean mHasTrackShown;
    private boolean mHasTrackClick;
    private boolean mHasTrackClose;
    /**
     * Count of shown reports for the current ad, compared against the banner cache's consume show
     * count in setShown.
     */
    private int mShownNum;
    /**
     * A fresh identity token is made on every load; mSetConsumedList holds the tokens whose
     * consumption is already scheduled, so show and click cannot both schedule it for the same ad.
     */
    private Object mCurrentObject;
    private final ArrayList<Object> mSetConsumedList = new ArrayList<>();

    /**
     * The context is stored as given; the popup methods later cast it to Activity.
     */
    public BaseAdController(Context context, ILineItem lineItem) {
        this.mContext = context;
        mLineItem = (LineItem) lineItem;
        mStatus = new AdStatus(mLineItem.getRequestTimeout(), mLineItem.getCacheTimeout(), mLineItem.getFreezeTime());
        mUIHandler = new ImpressionHandler(this);
        // Read once here, so later changes to the display width do not reach getWidth.
        SIZE_MATCH_PARENT = mContext.getResources().getDisplayMetrics().widthPixels;//屏宽

        LogUtil.d(TAG, "lineItem is " + mLineItem);

        // This listener does no thread switch, so the notify methods run on whatever thread the
        // subclass calls it from.
        this.mAdListener = new AdListener() {

            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                notifyAdLoadFailed(error);
            }
        };
    }

    /**
     * Subclasses report load, show, click, close and failure through this listener.
     */
    protected AdListener getListener() {
        return mAdListener;
    }

    /**
     * A non-null container makes notifyAdLoaded start an InteractionChecker impression check on
     * the ad view.
     */
    public void setContainer(ViewGroup viewGroup) {
        this.mContainer = viewGroup;
    }

    @Override
    public void updateLineItem(ILineItem lineItem) {
        // Skips the copy when the new item equals the current one; otherwise fields are copied
        // into the existing LineItem, so holders of the object returned by getReadyLineItem see
        // the change.
        if (!mLineItem.equals(lineItem)) {
            LogUtil.d(TAG, "updateLineItem: " + lineItem.toString());
            mLineItem.copyFrom((LineItem) lineItem);
        }
    }

    @Override
    public ILineItem getReadyLineItem() {
        return mLineItem;
    }

    @Override
    public void setAdListener(InnerAdListener innerAdListener) {
        mInnerAdListener = innerAdListener;
    }


    @Override
    public boolean innerLoadAd() {
        // Returns false with no side effects when the status refuses a load; otherwise the status
        // is set loading at once and the real work is deferred to the main thread, so true means
        // the load was queued, not that it started.
        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLifecycleListener == null) {
                            mLifecycleListener = getLifecycleListener();
                        }
                        if (mLifecycleListener != null) {
                            LifecycleManager.getInstance().register(mLifecycleListener);
                        }
                        // Armed before loadAd runs; notifyAdLoaded and notifyAdLoadFailed remove
                        // it, so if neither is reached within 30 seconds the handler reports a
                        // TIMEOUT error.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_FAILED, MAX_LOAD_TIME);
                        loadAd();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        notifyAdLoadFailed(AdError.INTERNAL_ERROR().appendError(String.valueOf(e)));
                    }
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean innerCanLoad() {
        return canLoad();
    }

    private boolean canLoad() {
        return getStatus().canLoad();
    }

    @Override
    public boolean innerIsReady() {
        // A subclass isReady that throws counts as ready, so in that case the result rests only on
        // AdStatus.
        boolean b;
        try {
            b = isReady();
        } catch (Exception | Error e) {
            e.printStackTrace();
            b = true;
        }
        return getStatus().isReady() && b;
    }

    /**
     * Default for subclasses with no extra readiness test of their own.
     */
    protected boolean isReady() {
        return true;
    }

    @Override
    public AdStatus getStatus() {
        return mStatus;
    }

    public int getNetworkId() {
        return mLineItem.getNetwork().getNetworkId();
    }

    /**
     * Called on the main thread from innerLoadAd; implementations report the outcome through
     * getListener, or the timeout message reports failure after 30 seconds.
     */
    protected abstract void loadAd();

    /**
     * Called again and again by the Unity popup and impression code, which changes the visibility
     * of whatever it returns, so it should keep returning the view placed in the popup.
     */
    public abstract View getAdView();

    public abstract String getHtml();

    /**
     * Returning non-null lets innerLoadAd register the listener with LifecycleManager;
     * innerDestroy unregisters it.
     */
    protected LifecycleListener getLifecycleListener() {
        //own to implement lifecycle
        return null;
    }

    /**
     * Run from innerDestroy on the main thread after any popup is dismissed; a throw is caught and
     * printed, and mIsDestroyed is still set.
     */
    protected abstract void destroy();


    /* Implementation of unity adapter */

    private int SIZE_MATCH_PARENT;

    //********* unity banner use
    protected int getWidth() {
        // Maps the banner size to a pixel width with ScreenUtil.dip2px, except the first three
        // sizes on Facebook, SMART_BANNER and any other size, which take the screen width read at
        // construction; on a 1080-pixel-wide screen a Facebook BANNER_320_50 is 1080 wide.
        int width;
        switch (mLineItem.getBannerAdSize()) {
            case BANNER_320_50:
                width = mLineItem.getNetwork() == Network.FACEBOOK ?
                        SIZE_MATCH_PARENT : ScreenUtil.dip2px(mContext, 320);//facebook目前只能MATCH_PARENT
                break;
            case BANNER_320_100:
                width = mLineItem.getNetwork() == Network.FACEBOOK ?
                        SIZE_MATCH_PARENT : ScreenUtil.dip2px(mContext, 320);//facebook目前只能MATCH_PARENT
                break;
            case BANNER_300_250:
                width = mLineItem.getNetwork() == Network.FACEBOOK ?
                        SIZE_MATCH_PARENT : ScreenUtil.dip2px(mContext, 300);//facebook目前只能MATCH_PARENT
                break;
            case BANNER_468_60:
                width = ScreenUtil.dip2px(mContext, 468);
                break;
            case BANNER_728_90:
                width = ScreenUtil.dip2px(mContext, 728);
                break;
            case SMART_BANNER:
                width = SIZE_MATCH_PARENT;
                break;
            default:
                width = SIZE_MATCH_PARENT;
                break;
        }
        return width;
    }

    /**
     * Heights follow the size name in dp, except Facebook's BANNER_320_100 at 90 dp and
     * SMART_BANNER, which defers to getSmartBannerHeight; any other size falls back to 50 dp.
     */
    protected int getHeight() {
        switch (mLineItem.getBannerAdSize()) {
            case BANNER_320_50:
                return ScreenUtil.dip2px(mContext, 50);
            case BANNER_320_100:
                return mLineItem.getNetwork() == Network.FACEBOOK ?
                        ScreenUtil.dip2px(mContext, 90) : ScreenUtil.dip2px(mContext, 100);
            case BANNER_300_250:
                return ScreenUtil.dip2px(mContext, 250);
            case BANNER_468_60:
                return ScreenUtil.dip2px(mContext, 60);
            case BANNER_728_90:
                return ScreenUtil.dip2px(mContext, 90);
            case SMART_BANNER:
                return getSmartBannerHeight(mContext);
            default:
                return ScreenUtil.dip2px(mContext, 50);
        }
    }

    /**
     * Overridable hook; the default gives the same 50 dp as BANNER_320_50.
     */
    protected int getSmartBannerHeight(Context context) {
        return ScreenUtil.dip2px(context, 50);
    }

    /**
     * -1 means the popup is placed by mPositionX and mPositionY in dp; any other value is a
     * position code passed to AdPositioner.
     */
    private int mPositionCode = -1;
    private int mPositionX = 0;
    private int mPositionY = 0;

    /**
     * Hook called after the popup is shown or revealed again; the base only logs.
     */
    protected void resume() {
        LogUtil.d(TAG, "resume Unity");
    }

    /**
     * Hook called when hideUnity hides a showing popup; the base only logs.
     */
    protected void pause() {
        LogUtil.d(TAG, "pause Unity");
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "destroy");
        // Runs at once on the calling thread and passes mLifecycleListener as it stands, which is
        // null if no listener was registered.
        LifecycleManager.getInstance().unregister(mLifecycleListener);
        // Drops a pending load timeout so a controller being destroyed does not later report a
        // TIMEOUT failure.
        mUIHandler.removeMessages(MSG_SET_FAILED);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dismisses the Unity popup, if any, before the subclass destroy runs.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                try {
                    destroy();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                mIsDestroyed = true;
            }
        });
    }

    /**
     * Selects a preset position code and moves a showing popup to it.
     */
    public void setPositionUnity(int position) {
        mPositionCode = position;
        updatePosition();
    }

    /**
     * Switches to free placement in dp; the -1 code tells getPositionInPixels to use x and y.
     */
    public void setPositionUnity(int x, int y) {
        mPositionCode = -1;
        mPositionX = x;
        mPositionY = y;
        updatePosition();
    }

    /**
     * Only a popup that is showing when the posted task runs is moved; otherwise the stored
     * position is used the next time showPopupWindow runs.
     */
    private void updatePosition() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {// dont use isShown()
                        // Uses the same root decor view as anchor as showPopupWindow, so the
                        // offsets mean the same thing for both.
                        View anchor = ((Activity) mContext).getWindow().getDecorView().getRootView();
                        Point position = getPositionInPixels(anchor);
                        mPopupWindow.update(anchor, position.x, position.y, mPopupWindow.getWidth(), mPopupWindow.getHeight());
                    }
                }
            }
        });
    }

    /**
     * Work is posted to the main thread, so the popup state is checked when the task runs, not
     * when showUnity is called.
     */
    public void showUnity() {
        LogUtil.d(TAG, "showUnity");
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // showUnity does nothing while the window is already showing its ad or while the
                // ad is not ready.
                if (!isUnityShown()) {
                    if (innerIsReady()) {
                        // Reconfigures size, content and flags each time the ad is shown from a
                        // non-showing state, reusing the existing PopupWindow if there is one.
                        setPopupWindow();
                        showPopupWindow();
                        resume();
                    }
                } else if (getAdView().getVisibility() != View.VISIBLE) {
                    // A window that hideUnity hid shows its ad view again.
                    getAdView().setVisibility(View.VISIBLE);
                    mPopupWindow.setTouchable(true);
                    mPopupWindow.update();
                    resume();
                }
            }
        });
    }

    /**
     * False before the first show and after the window is dismissed; a popup hidden by hideUnity
     * still counts as shown.
     */
    public boolean isUnityShown() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    private void setPopupWindow() {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
        }
        mPopupWindow.setWidth(getWidth());
        mPopupWindow.setHeight(getHeight());
        mPopupWindow.setContentView(getAdView());
        // The activity's system UI visibility is kept in the popup; this cast and the others here
        // require the context to be an Activity.
        int systemUiVisibility = ((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility();
        mPopupWindow.getContentView().setSystemUiVisibility(systemUiVisibility);
        AdPositioner.setWindowLayoutType(mPopupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        // Clears any GONE that hideUnity left on the ad view.
        getAdView().setVisibility(View.VISIBLE);
        mPopupWindow.setTouchable(true);
        mPopupWindow.update();
    }

    /**
     * showAsDropDown places the popup at the anchor's bottom-left corner plus the offsets, which
     * is the origin getPositionInPixels works from.
     */
    private void showPopupWindow() {
        View anchor = ((Activity) mContext).getWindow().getDecorView().getRootView();
        Point position = getPositionInPixels(anchor);
        mPopupWindow.showAsDropDown(anchor, position.x, position.y);
    }

    private Point getPositionInPixels(View anchor) {

        if (mPositionCode == -1) {
            int x = ScreenUtil.dip2px(mContext, mPositionX);
            // Subtracting the anchor height moves the origin from the anchor's bottom to the
            // root's top: on a 2000-pixel-tall root, a y of 0 dp gives an offset of -2000 and puts
            // the popup at the top edge.
            int y = ScreenUtil.dip2px(mContext, mPositionY) - anchor.getHeight();
            return new Point(x, y);
        }

        // For preset codes AdPositioner turns the code, ad size and anchor size into offsets; the
        // ad size comes from getWidth and getHeight, not from the popup itself.
        int adWidth = getWidth();
        int adHeight = getHeight();
        int x = AdPositioner.getPositionX(mPositionCode, adWidth, anchor.getWidth());
        int y = AdPositioner.getPositionY(mPositionCode, adHeight, anchor.getHeight());
        return new Point(x, y);
    }

    /**
     * Posted to the main thread like showUnity, so it is ordered with earlier show and position
     * tasks.
     */
    public void hideUnity() {
        LogUtil.d(TAG, "hide Unity");
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hiding keeps the popup window open but hides the ad view and stops touches;
                // showUnity makes it visible again.
                if (isUnityShown()) {
                    getAdView().setVisibility(View.GONE);
                    mPopupWindow.setTouchable(false);
                    mPopupWindow.update();
                    pause();
                }
            }
        });
    }


    /* Notify AdListener */

    private void notifyAdLoading() {
        LogUtil.d(TAG, "ad loading");
        getStatus().setLoading();
    }

    /**
     * The timeout message is removed first so it no longer fires for this load.
     */
    private void notifyAdLoaded() {
        mUIHandler.removeMessages(MSG_SET_FAILED);
        // reset the one-time tracking of shown/click/close for the newly loaded ad
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;
        // Request tracking is sent only when the status says the load was not manual; a manual
        // load only logs. notifyAdLoadFailed has the same branch, so auto requests are tracked on
        // both outcomes.
        if (!getStatus().isManualLoad()) {
            LogUtil.d(TAG, "ad auto request loaded");
            RequestTracker.track(mLineItem.getRequestTrackUrl());
            LogUtil.d(TAG, "Tracker Request: " + mLineItem.getNetwork() + ", Params: " + mLineItem.getParams());
            WeSdkTracker.getInstance().trackAdRequest(mLineItem);
        } else {
            LogUtil.d(TAG, "ad loaded");
        }
        getStatus().setLoaded();

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getMedId());
        }

        // 标记新广告
        mCurrentObject = new Object();
        // The new token and zeroed show count make the consumption rules start over for this ad;
        // clearing the list drops the old token's entry.
        mShownNum = 0;
        mSetConsumedList.clear();

        // We support track impression for some networks
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            // A popup already showing counts as a call-show at once, with no visibility check.
            WeSdkTracker.getInstance().trackAdCallShow(mLineItem);
        } else if (mContainer != null) {
            // Without a showing popup, call-show tracking needs a set container and an ad view
            // that is a ViewGroup; other views send none.
            final View adView = getAdView();

            if (adView instanceof ViewGroup) {
                InteractionChecker checker = new InteractionChecker(mContext);

                checker.checkImpression((ViewGroup) adView, new SimpleImpressionListener() {
                    @Override
                    public void onImpression() {
                        WeSdkTracker.getInstance().trackAdCallShow(mLineItem);
                    }
                });
            }
        }
    }

    /**
     * Only the first shown report per loaded ad updates consumption and reaches the inner
     * listener; repeats are only logged.
     */
    private void notifyAdShown() {
        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "ad shown");
            setShown();
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad shown again");
        }
    }

    /**
     * Like notifyAdShown, one click per loaded ad counts; here the inner listener is told before
     * the consumption step.
     */
    private void notifyAdClicked() {
        if (!mHasTrackClick) {
            mHasTrackClick = true;
            LogUtil.d(TAG, "ad clicked");
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClicked(mLineItem.getMedId());
            }
            setClicked();
        } else {
            LogUtil.d(TAG, "ad clicked again");
        }
    }

    /**
     * Close is one-shot per loaded ad and has no effect on consumption.
     */
    private void notifyAdClosed() {
        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "ad closed");
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClosed(mLineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad closed again");
        }
    }

    /**
     * Reached from the subclass, from an exception in innerLoadAd, and from the handler's timeout
     * message.
     */
    private void notifyAdLoadFailed(AdError adError) {
        mUIHandler.removeMessages(MSG_SET_FAILED);
        if (!getStatus().isManualLoad()) {
            LogUtil.d(TAG, "ad auto request failed");
            RequestTracker.track(mLineItem.getRequestTrackUrl());
            LogUtil.d(TAG, "Tracker Request: " + mLineItem.getNetwork() + ", " + mLineItem.getParams());
            WeSdkTracker.getInstance().trackAdRequest(mLineItem);
        } else {
            LogUtil.d(TAG, "ad failed");
        }

        // Tags the error with the network, ad unit id and name, and line item params before it is
        // stored and passed on.
        adError.innerNetwork(mLineItem.getNetwork())
                .innerAdUnitId(mLineItem.getAdUnitId())
                .innerAdUnitName(mLineItem.getAdName())
                .innerLineItemParams(mLineItem.getParams());
        LogUtil.d(TAG, "ad load failed " + adError);
        getStatus().setFailed(adError);
        LogUtil.d(TAG, "currentstatus: " + getStatus().getCurrentStatus());
        LogUtil.d(TAG, "laststatus: " + getStatus().getLastStatus());
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getMedId(), adError);
        }
    }


    /* Handle ad consumed */

    private void setShown() {
        // With a banner cache, consumption is scheduled only when the show count is positive and
        // reaches exactly getConsumeShowCount: with a count of 2, the first show does nothing, the
        // second posts MSG_SET_CONSUMED after getConsumeDelay, and a third no longer matches. A
        // count of 0 or less never consumes by show.
        if (mLineItem.getBannerCache() != null) {
            mShownNum++;
            if (mLineItem.getBannerCache().getConsumeShowCount() > 0 && mShownNum == mLineItem.getBannerCache().getConsumeShowCount() && !mSetConsumedList.contains(mCurrentObject)) {
                LogUtil.d(TAG, "need setConsumed");
                mSetConsumedList.add(mCurrentObject);
                mUIHandler.sendEmptyMessageDelayed(MSG_SET_CONSUMED, mLineItem.getBannerCache().getConsumeDelay());
            }
        } else {// 无广告缓存策略，默认为display则消耗ad
            setConsumed();
        }
    }

    /**
     * Called only for the first click of a loaded ad, from notifyAdClicked.
     */
    private void setClicked() {
        if (mLineItem.getBannerCache() != null) {
            // Whichever of show-count or click happens first schedules consumption for this ad;
            // the token check keeps the other one from scheduling a second MSG_SET_CONSUMED.
            if (!mSetConsumedList.contains(mCurrentObject)) {
                LogUtil.d(TAG, "need setConsumed");
                mSetConsumedList.add(mCurrentObject);
                mUIHandler.sendEmptyMessageDelayed(MSG_SET_CONSUMED, mLineItem.getBannerCache().getConsumeDelay());
            }
        } else {// 无广告缓存策略，默认为click则消耗ad
            setConsumed();
        }
    }

    /**
     * Reached directly when there is no banner cache, or through MSG_SET_CONSUMED after the delay.
     */
    private void setConsumed() {
        LogUtil.d(TAG, "setConsumed");
        getStatus().setConsumed();
    }


    /* others, such as: impression, clickView, visibility */

    @Deprecated
    protected void registerForImpression(ViewGroup container, ImpressionListener listener) {
        // A null container or listener leaves all state untouched; otherwise both register methods
        // share one VisibilityView per container and restart the impression state.
        if (container == null || listener == null) {
            return;
        }
        mImpressionListener = listener;
        registerForImpression(container);
    }

    @Deprecated
    protected void registerVisibilityChangeListener(ViewGroup container, VisibilityChangeListener listener) {
        if (container == null || listener == null) {
            return;
        }
        mVisibilityChangeListener = listener;
        registerForImpression(container);
    }

    /**
     * Container whose place on screen checkImpression measures.
     */
    private ViewGroup mRegisterImpViewGroup;
    /**
     * Once true, window visibility changes no longer stop or restart the polling.
     */
    private boolean mIsImpressed;
    private ImpressionListener mImpressionListener;
    private VisibilityChangeListener mVisibilityChangeListener;
    /**
     * These what codes share mUIHandler with posted Runnables; removeMessages with a code drops
     * only messages of that code.
     */
    private static final int MSG_SET_FAILED = 4098;
    private static final int MSG_SET_CONSUMED = 4097;
    private static final int MSG_AD_CHECK_IMP = 4096;

    @Deprecated
    private void registerForImpression(ViewGroup viewGroup) {
        // Resetting this lets a re-registered container be reported again.
        mIsImpressed = false;
        mRegisterImpViewGroup = viewGroup;
        // The zero-size child reports visibility changes of the window it sits in: VISIBLE
        // restarts polling after 500 ms, GONE stops it, and INVISIBLE changes nothing for polling
        // though it still reports false to the visibility listener.
        VisibilityView visibilityView = new VisibilityView(viewGroup.getContext(), new VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (mVisibilityChangeListener != null) {
                    if (visibility == View.VISIBLE) {
                        mVisibilityChangeListener.onVisibilityChange(true);
                    } else {
                        mVisibilityChangeListener.onVisibilityChange(false);
                    }
                }
                if (!mIsImpressed) {// if is impressed, don't stop check imp
                    if (visibility == View.GONE) {
                        if (mUIHandler != null) {
                            mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                            LogUtil.d(TAG, "window is gone, stop check ad imp");
                        }
                    } else if (visibility == View.VISIBLE) {
                        if (mUIHandler != null) {
                            mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                            mUIHandler.sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 500);
                            LogUtil.d(TAG, "window is visible, resume check ad imp");
                        }
                    }
                }
            }
        });
        // make sure there is only one visibilityView
        View view = null;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof VisibilityView) {
                view = child;
                break;
            }
        }
        // remove an existing VisibilityView before addView
        if (view != null) {
            viewGroup.removeView(view);
        }
        // Added with 0 by 0 layout params so it takes no space in the ad layout.
        viewGroup.addView(visibilityView, new ViewGroup.LayoutParams(0, 0));
    }


    /**
     * Sets the same listener on the view and, recursively, on every descendant, so a tap anywhere
     * in the tree reaches it; a null view or listener does nothing.
     */
    @Deprecated
    protected void registerForClick(View clickView, View.OnClickListener listener) {
        if (clickView == null || listener == null) {
            return;
        }
        if (clickView instanceof ViewGroup) {
            clickView.setOnClickListener(listener);
            ViewGroup vg = (ViewGroup) clickView;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                registerForClick(vg.getChildAt(i), listener);
            }
        } else {
            clickView.setOnClickListener(listener);
        }
    }

    /**
     * Passes only when the container is attached, VISIBLE, at least 0.9 alpha on Honeycomb and
     * later, fully inside the screen width, at most 99% cut off at the top or bottom, and the
     * screen is on and unlocked.
     */
    @Deprecated
    private boolean checkImpression() {
        if (mContext != null && mRegisterImpViewGroup != null) {
            if (mRegisterImpViewGroup.getParent() != null && mRegisterImpViewGroup.getVisibility() == View.VISIBLE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mRegisterImpViewGroup.getAlpha() < 0.9f) {
                    return false; // ad views alpha should be greater equal than 90%
                }
                int width = mRegisterImpViewGroup.getWidth();
                int height = mRegisterImpViewGroup.getHeight();
                int[] location = new int[2];
                try {
                    mRegisterImpViewGroup.getLocationOnScreen(location);
                } catch (NullPointerException e) {
                    return false;
                }
                int x = location[0];
                int y = location[1];
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                // For a 100-pixel-tall view this is 99, so y = -99 passes and y = -100 fails; on a
                // 1920-pixel-tall screen y = 1919 passes and y = 1920 fails.
                int heightPercentage = (int) (height * 99.0 / 100.0);
                // horizontal viewable frame
                if (x >= 0 && screenWidth - x >= width) {
                    // vertical viewable frame
                    if (!(y < 0 && Math.abs(y) > heightPercentage) && y + height - screenHeight <= heightPercentage) {
                        return checkScreenStatus();
                    }
                }
            }
        }
        return false;
    }

    private static final int MIN_VIEWABILITY_PERCENTAGE = 1;

    /**
     * Screen off or keyguard-restricted input mode means no impression; any exception or error
     * thrown here also gives false.
     */
    @Deprecated
    private boolean checkScreenStatus() {
        try {
            // KeyguardManager, inKeyguardRestrictedInputMode: isKeyguardLocked
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) return false;
            KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode()) return false;
            return true;
        } catch (Exception | Error e) {
            return false;
        }
    }

    /**
     * The weak reference lets a controller be collected while delayed messages are still queued;
     * once it is gone, messages are ignored.
     */
    private static class ImpressionHandler extends Handler {
        private WeakReference<BaseAdController> controllerRef;

        ImpressionHandler(BaseAdController controller) {
            super(Looper.getMainLooper());
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseAdController controller = controllerRef.get();
            if (controller == null) return;
            switch (msg.what) {
                case MSG_AD_CHECK_IMP:
                    // Polling repeats every second until the check passes or the controller is
                    // destroyed; after an impression no further check is queued.
                    if (!controller.mIsDestroyed) {
                        // if APP detach ad's container from window, we can't detect imp
                        LogUtil.d(controller.TAG, "check ad impression");
                        if (controller.checkImpression()) {
                            LogUtil.d(controller.TAG, "ad impressed");
                            controller.mIsImpressed = true;
                            if (controller.mImpressionListener != null) {
                                controller.mImpressionListener.onImpression();
                            }
                        } else {
                            sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 1000);
                        }
                    }
                    break;
                case MSG_SET_CONSUMED:
                    controller.setConsumed();
                    break;
                case MSG_SET_FAILED:
                    // Reached only when the 30-second message from innerLoadAd was not removed by
                    // a load result or by innerDestroy.
                    controller.notifyAdLoadFailed(AdError.TIMEOUT().appendError("TimeOut After MaxLoadTime: " + MAX_LOAD_TIME));
                    break;
            }
        }
    }

    /**
     * Forwards onWindowVisibilityChanged, which Android calls when the window holding this view
     * changes visibility, to the registered listener.
     */
    @Deprecated
    private class VisibilityView extends View {
        private VisibilityListener listener;

        public VisibilityView(Context context, VisibilityListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            LogUtil.d(TAG, "visibility Changed: " + visibility);
            super.onWindowVisibilityChanged(visibility);
            if (listener != null) {
                listener.onVisibilityChanged(visibility);
            }
        }
    }

    @Deprecated private interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }


    /* Unity end  */


    protected final String TAG = getClass().getSimpleName();
    /**
     * Thirty seconds in milliseconds, used as the delay for MSG_SET_FAILED and shown in its
     * timeout message.
     */
    private static final int MAX_LOAD_TIME = 1000 * 30;
}
