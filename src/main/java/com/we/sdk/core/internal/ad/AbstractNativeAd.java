/*
 * Base class for native ad adapters: it runs a network load on the main thread, turns the
 * network's callbacks into status changes and once-per-load events, builds the ad view from a
 * layout, and watches the registered view for an impression. innerLoadAd posts work that registers
 * a lifecycle listener, arms a 30 second timeout and calls the subclass loadAd. The subclass
 * reports back through getListener, whose callbacks cancel the timeout, update AdStatus and
 * forward to the InnerAdListener with the line item's med id. innerGetAdView picks and inflates a
 * layout and asks the subclass to bind it. A static weak map shared by every instance lets only
 * one ad own a given click view at a time.
 */
package com.we.sdk.core.internal.ad;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.listener.ImpressionListener;
import com.we.sdk.core.api.listener.InteractionListener;
import com.we.sdk.core.api.listener.VisibilityChangeListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.config.model.LineItem;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;
import com.we.sdk.core.internal.listener.InnerAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public abstract class AbstractNativeAd extends AdAdapter {
  /**
   * Uses the runtime subclass name, so logs show the concrete adapter rather than this base class.
   */
  protected final String TAG = this.getClass().getSimpleName();
  /**
   * Handler message codes; the other two are offsets from this one so all three stay distinct.
   */
  private static final int MSG_AD_CHECK_IMP = 4096;
  private static final int MSG_SET_CONSUMED = MSG_AD_CHECK_IMP + 1;
  private static final int MSG_SET_FAILED = MSG_AD_CHECK_IMP + 2;
  /**
   * Views for which a delayed consume message is already queued, so a show and a click on the same
   * view queue it only once; cleared on every successful load.
   */
  private final List<View> mSetConsumedViewList = new ArrayList<>();
  /**
   * Percentage passed to checkImpression; with 1, all but 99 percent of the view's height may be
   * off-screen.
   */
  private static final int MIN_VIEWABILITY_PERCENTAGE = 1;
  /**
   * Milliseconds; 30 * 1000 = 30000, so a load with no result after 30 s fails as a timeout.
   */
  private static final int MAX_LOAD_TIME = 30 * 1000;

  /**
   * Static and shared by all ads: maps a registered click view to the ad that owns it; weak keys
   * and weak values keep neither the view nor the ad reachable.
   */
  private static WeakHashMap<View, WeakReference<AbstractNativeAd>>
      mClickViewGroupMap = new WeakHashMap<>();
  /**
   * Fallback layout used when the feed-type layout for getFeedType is not set.
   */
  protected NativeAdLayout mNativeAdLayout;
  /**
   * Consulted last, only when neither a feed-type layout nor mNativeAdLayout is set.
   */
  protected INativeAdLayoutPolicy mNativeAdLayoutPolicy;
  /**
   * Feed ad layout
   */
  private NativeAdLayout mLargeImageAdLayout;
  private NativeAdLayout mSmallImageAdLayout;
  private NativeAdLayout mSmallVerticalImageAdLayout;
  private NativeAdLayout mGroupImageAdLayout;
  private NativeAdLayout mVideoAdLayout;
  private ImpressionListener mImpressionListener;
  private VisibilityChangeListener mVisibilityChangeListener;
  private InteractionListener mInteractionListener;
  private AdListener mAdListener;
  /**
   * Root view passed to registerViewForInteraction; it is the target of the impression check and
   * the key in mClickViewGroupMap.
   */
  private View mClickViewGroup;
  /**
   * Each click view mapped to its clickable state before registration, so unRegisterClickListener
   * can restore it.
   */
  private HashMap<View, Boolean> mClickViews = new HashMap<>();
  /**
   * View built by innerGetAdView and returned again until forceRefresh or a new load clears it.
   */
  private View mAdView;
  private boolean mIsWindowHidden = false;
  private boolean mIsImpressed = false;
  private boolean mIsDestroyed = false;
  private Toast mToast;

  /**
   * Every timer in this class goes through this one main-looper handler, so removeMessages here
   * cancels the timeout and the impression poll.
   */
  private UIHandler mUIHandler;

  /**
   * Static with a weak owner so that a queued delayed message, such as the 30 s timeout, does not
   * keep the ad reachable.
   */
  private static class UIHandler extends Handler {

    private WeakReference<AbstractNativeAd> owner;

    UIHandler(AbstractNativeAd owner) {
      super(Looper.getMainLooper());
      this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      final AbstractNativeAd ad = owner.get();
      // The ad was collected, so any message for it is dropped.
      if (ad == null) {
        return;
      }

      switch (msg.what) {
        case MSG_AD_CHECK_IMP: {
          LogUtil.d(ad.TAG, "handle ad check msg");
          // Polls every 100 ms while the window is shown and the ad is alive; a hidden window or
          // destroy stops the loop, and after an impression nothing is rescheduled.
          if (!ad.mIsWindowHidden && !ad.mIsDestroyed) {
            if (ad.checkImpression(MIN_VIEWABILITY_PERCENTAGE)) {
              LogUtil.d(ad.TAG, "ad impressed");
              ad.mIsImpressed = true;

              if (ad.mInteractionListener != null) {
                ad.mInteractionListener.onImpression();
              }

              if (ad.mImpressionListener != null) {
                ad.mImpressionListener.onImpression();
              }
            } else {
              LogUtil.d(ad.TAG, "ad not impressed, " + "check ad impression delay 1s");
              sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 100);
            }
          }
          break;
        }

        case MSG_SET_FAILED: {
          // Reached only if neither a load nor a failure removed the message first.
          ad.notifyAdLoadFailed(
              AdError.TIMEOUT().appendError("TimeOut After MaxLoadTime: " + MAX_LOAD_TIME));
          break;
        }
        case MSG_SET_CONSUMED: {
          ad.setConsumed();
          break;
        }
        default:
          break;
      }
    }
  }

  protected AdListener getListener() {
    return mAdListener;
  }

  @Override
  public void updateLineItem(ILineItem lineItem) {
    // Copies into the existing line item instead of replacing it, so code holding mLineItem sees
    // the new values; the argument must be a LineItem for the cast.
    if (!mLineItem.equals(lineItem)) {
      LogUtil.d(TAG, "updateLineItem: " + lineItem.toString());
      mLineItem.copyFrom((LineItem) lineItem);
    }
  }

  @Override
  public ILineItem getReadyLineItem() {
    return mLineItem;
  }

  public void setNativeAdViewLayout(NativeAdLayout nativeAdLayout) {
    mNativeAdLayout = nativeAdLayout;
  }

  public void setNativeAdLayoutPolicy(INativeAdLayoutPolicy policy) {
    mNativeAdLayoutPolicy = policy;
  }

  public void setFeedLargeImageAdLayout(NativeAdLayout nativeAdLayout) {
    mLargeImageAdLayout = nativeAdLayout;
  }

  public void setFeedSmallImageAdLayout(NativeAdLayout nativeAdLayout) {
    mSmallImageAdLayout = nativeAdLayout;
  }

  public void setFeedSmallVerticalImageAdLayout(NativeAdLayout nativeAdLayout) {
    mSmallVerticalImageAdLayout = nativeAdLayout;
  }

  public void setFeedGroupImageAdLayout(NativeAdLayout nativeAdLayout) {
    mGroupImageAdLayout = nativeAdLayout;
  }

  public void setFeedVideoAdLayout(NativeAdLayout nativeAdLayout) {
    mVideoAdLayout = nativeAdLayout;
  }

  /**
   * 获取广告点击区域
   */
  protected InteractionArea getInteractionArea() {
    // Null means the whole ad is clickable.
    return mInteractionArea != null ? mInteractionArea : InteractionArea.ALL;
  }

  /**
   * 设置广告点击区域
   *
   * @param interactionArea 广告可点击区域
   */
  public void setInteractionArea(InteractionArea interactionArea) {
    mInteractionArea = interactionArea;
  }

  private InteractionArea mInteractionArea;

  private LifecycleListener mLifecycleListener;
  private NativeAdLayout mCurrentNativeAdLayout;

  /**
   * Status takes its request, cache and freeze timeouts from the line item; the line item must be
   * a LineItem.
   */
  protected AbstractNativeAd(final Context context, ILineItem lineItem) {
    mContext = context;
    mLineItem = (LineItem) lineItem;
    mStatus = new AdStatus(mLineItem.getRequestTimeout(),
        mLineItem.getCacheTimeout(), mLineItem.getFreezeTime());
    mUIHandler = new UIHandler(this);

    LogUtil.d(TAG, "lineItem is " + mLineItem);

    // Subclasses report network events through this listener (see getListener); each method maps
    // to one notify method below.
    mAdListener = new AdListener() {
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

  @Override
  public void setAdListener(InnerAdListener listener) {
    mInnerAdListener = listener;
  }

  private InnerAdListener mInnerAdListener;

  @Override
  public boolean innerLoadAd() {
    boolean result = false;
    if (canLoad()) {
      LogUtil.d(TAG, "loadAd");
      notifyAdLoading();
      mUIHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            // The lifecycle listener is asked for once and reused, but registered again on each
            // load.
            if (mLifecycleListener == null) {
              mLifecycleListener = getLifecycleListener();
            }

            if (mLifecycleListener != null) {
              LifecycleManager.getInstance().register(mLifecycleListener);
            }

            // Armed before loadAd so that a success or failure reported synchronously inside
            // loadAd removes it; arming afterwards would leave a timeout pending after a finished
            // load.
            mUIHandler.sendEmptyMessageDelayed(MSG_SET_FAILED, MAX_LOAD_TIME);
            loadAd();
          } catch (Exception | Error e) {
            e.printStackTrace();
            notifyAdLoadFailed(AdError.INTERNAL_ERROR().appendError(String.valueOf(e)));
          }
        }
      });

      result = true;
    }

    return result;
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
    // Defaults to true, so a subclass isReady that throws is treated as ready; the result still
    // requires the loaded status.
    boolean isReady = true;
    try {
      isReady = isReady();
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
    return getStatus().isLoaded() && isReady;
  }

  public boolean isReady() {
    return true;
  }

  public int getNetworkId() {
    return mLineItem.getNetwork().getNetworkId();
  }

  protected abstract void loadAd();

  protected LifecycleListener getLifecycleListener() {
    return null;
  }

  @Override
  public AdStatus getStatus() {
    return mStatus;
  }


  public View innerGetAdView() {
    return innerGetAdView(mContext);
  }

  protected FeedType getFeedType() {
    return FeedType.UNKNOWN;
  }

  public View innerGetAdView(Context context) {
    return innerGetAdView(context, false);
  }

  public View innerGetAdView(final Context context, boolean forceRefresh) {
    return innerGetAdView(context, forceRefresh, null);
  }

  /**
   * Picks the layout in this order: the given layout as is, the layout for getFeedType,
   * mNativeAdLayout, then the policy; the stored layouts are copied before use. A failed build
   * leaves mAdView null, so the next call tries again.
   */
  public View innerGetAdView(Context context, boolean forceRefresh,
      NativeAdLayout nativeAdLayout) {
    if (forceRefresh) {
      mAdView = null;
    }

    if (mAdView == null) {
      // A layout passed in is inflated directly, without the copy made of stored layouts.
      if (nativeAdLayout != null) {
        mCurrentNativeAdLayout = nativeAdLayout;
      } else {
        FeedType feedType = getFeedType();
        LogUtil.d(TAG, "FeedType: " + feedType.name());
        NativeAdLayout nativeAdViewLayout;
        switch (feedType) {
          case LARGE_IMAGE: {
            nativeAdViewLayout = mLargeImageAdLayout;
            break;
          }
          case SMALL_IMAGE: {
            nativeAdViewLayout = mSmallImageAdLayout;
            break;
          }
          case SMALL_IMAGE_VERTICAL: {
            nativeAdViewLayout = mSmallVerticalImageAdLayout;
            break;
          }
          case GROUP_IMAGE: {
            nativeAdViewLayout = mGroupImageAdLayout;
            break;
          }
          case VIDEO: {
            nativeAdViewLayout = mVideoAdLayout;
            break;
          }
          default:
            nativeAdViewLayout = null;
        }

        if (nativeAdViewLayout == null) {
          nativeAdViewLayout = mNativeAdLayout;
          if (nativeAdViewLayout == null && mNativeAdLayoutPolicy != null) {
            nativeAdViewLayout = mNativeAdLayoutPolicy.getNativeAdLayout(mLineItem);
          }
        }

        // With no layout from any source the ad is marked consumed and null is returned.
        if (nativeAdViewLayout == null) {
          setConsumed();
          return null;
        }

        // The copy, not the stored layout, is inflated and bound, so the stored one can serve
        // later calls.
        mCurrentNativeAdLayout = nativeAdViewLayout.copy();
      }

      mCurrentNativeAdLayout.inflate(context);

      try {
        mAdView = getAdView(mCurrentNativeAdLayout);
      } catch (Exception | Error e) {
        e.printStackTrace();
      }

      // The subclass returned null or threw: the ad is both consumed and failed with
      // INTERNAL_ERROR.
      if (mAdView == null) {
        setConsumed();
        getStatus().setFailed(AdError.INTERNAL_ERROR());
      }
    }

    return mAdView;
  }

  protected abstract View getAdView(NativeAdLayout nativeAdView);

  @Override
  public void innerDestroy() {
    LogUtil.d(TAG, "destroy");
    LifecycleManager.getInstance().unregister(mLifecycleListener);
    mUIHandler.removeMessages(MSG_SET_FAILED);
    mUIHandler.post(new Runnable() {
      @Override
      public void run() {
        unregisterView();
        try {
          destroy();
        } catch (Exception | Error e) {
          e.printStackTrace();
        }

        mIsDestroyed = true;
      }
    });
  }

  protected abstract void destroy();

  private void notifyAdLoading() {
    LogUtil.d(TAG, "ad loading");
    getStatus().setLoading();
  }

  /**
   * Clears the per-load state so a fresh load can report show, click and close again, builds a new
   * view and restarts the show count.
   */
  private void notifyAdLoaded() {
    LogUtil.d(TAG, "ad loaded");
    mUIHandler.removeMessages(MSG_SET_FAILED);
    mHasTrackShown = false;
    mHasTrackClick = false;
    mHasTrackClose = false;
    mAdView = null;
    mShownNum = 0;
    mSetConsumedViewList.clear();
    getStatus().setLoaded();

    if (mInnerAdListener != null) {
      mInnerAdListener.onAdLoaded(mLineItem.getMedId());
    }
  }

  private boolean mHasTrackShown;
  private boolean mHasTrackClick;
  private boolean mHasTrackClose;

  /**
   * Only the first shown event is forwarded and counts as a show for consumption; repeats are only
   * logged.
   */
  private void notifyAdShown() {
    if (!mHasTrackShown) {
      mHasTrackShown = true;
      LogUtil.d(TAG, "ad shown");
      if (mInnerAdListener != null) {
        mInnerAdListener.onAdShown(mLineItem.getMedId());
      }
      setShown();
    } else {
      LogUtil.d(TAG, "ad shown again");
    }
  }

  /**
   * Only the first click per load is forwarded and triggers consumption; repeats are only logged.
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
   * Forwarded once per load; unlike show and click, closing does not change the status.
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
   * Removes the pending timeout so a reported failure is not followed by a second timeout failure,
   * then adds the line item's network, ad unit and params to the error.
   */
  private void notifyAdLoadFailed(AdError error) {
    mUIHandler.removeMessages(MSG_SET_FAILED);
    error.innerNetwork(mLineItem.getNetwork())
        .innerAdUnitId(mLineItem.getAdUnitId())
        .innerAdUnitName(mLineItem.getAdName())
        .innerLineItemParams(mLineItem.getParams());
    LogUtil.d(TAG, "ad failed, " + error);
    getStatus().setFailed(error);
    if (mInnerAdListener != null) {
      mInnerAdListener.onAdFailedToLoad(mLineItem.getMedId(), error);
    }
  }

  /**
   * Reset to 0 on each load and raised by setShown.
   */
  private int mShownNum;

  /**
   * With a native cache config, consumption is queued after consumeDelay when the count reaches a
   * positive maxShownNum; example: maxShownNum 1, consumeDelay 500 gives MSG_SET_CONSUMED 500 ms
   * after the first show. Without the config the ad is consumed at once.
   */
  private void setShown() {
    if (mLineItem.getNativeCache() != null) {
      mShownNum++;
      if (mLineItem.getNativeCache().getMaxShownNum() > 0
          && mShownNum == mLineItem.getNativeCache().getMaxShownNum()) {
        if (!mSetConsumedViewList.contains(mAdView)) {
          LogUtil.d(TAG, "need setConsumed");
          mSetConsumedViewList.add(mAdView);
          mUIHandler.sendEmptyMessageDelayed(MSG_SET_CONSUMED,
              mLineItem.getNativeCache().getConsumeDelay());
        }
      }
    } else {
      setConsumed();
    }
  }

  /**
   * A click queues consumption whatever the show count, unless a show already queued it for this
   * view.
   */
  private void setClicked() {
    if (mLineItem.getNativeCache() != null) {
      if (!mSetConsumedViewList.contains(mAdView)) {
        LogUtil.d(TAG, "need setConsumed");
        mSetConsumedViewList.add(mAdView);
        mUIHandler.sendEmptyMessageDelayed(MSG_SET_CONSUMED,
            mLineItem.getNativeCache().getConsumeDelay());
      }
    } else {
      setConsumed();
    }
  }

  private void setConsumed() {
    LogUtil.d(TAG, "setConsumed");
    getStatus().setConsumed();
  }

  /**
   * 检测广告当前是否已经有曝光
   *
   * @param percentage 0-100, 广告View在屏幕中至少需要露出的高度百分比；水平方向须完整显示在屏幕内
   * @return true 已曝光 false 未曝光
   */
  @Deprecated
  private boolean checkImpression(int percentage) {
    // Requires a registered, attached, visible and nearly opaque view that fits the screen width
    // and shows enough of its height, then a lit, unlocked screen.
    if (mContext == null) {
      return false;
    }

    if (mClickViewGroup == null || mClickViewGroup.getParent() == null) {
      return false;
    }

    if (mClickViewGroup.getVisibility() != View.VISIBLE) {
      return false;
    }

    // getAlpha exists from API 11; below 0.9 the view counts as not visible.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      if (mClickViewGroup.getAlpha() < 0.9f) {
        return false;
      }
    }

    int w = mClickViewGroup.getWidth();
    int h = mClickViewGroup.getHeight();
    int[] location = new int[2];
    try {
      mClickViewGroup.getLocationOnScreen(location);
    } catch (NullPointerException e) {
      return false;
    }

    DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
    // The whole width must be on screen; example: width 1080, x 100, w 1000 leaves 980 < 1000, so
    // false.
    if (location[0] < 0 || displayMetrics.widthPixels - location[0] < w) {
      return false;
    }

    // maxHiddenHeight is the most of the height that may stay off-screen. Example: h=200,
    // percentage=1 gives (int)(200*99/100)=198, so 2 pixels must show.
    final int maxHiddenHeight = (int) (h * (100.0 - percentage) / 100.0);
    // A negative y means the top is above the screen; more than maxHiddenHeight pixels cut off
    // there means too little is visible.
    if (location[1] < 0) {
      if (Math.abs(location[1]) > maxHiddenHeight) {
        return false;
      }
    }

    // The bottom edge may run past the screen by at most maxHiddenHeight pixels; the right side
    // of this test is how far the view extends below the display.
    if (location[1] + h - displayMetrics.heightPixels > maxHiddenHeight) {
      return false;
    }

    // Geometry passed; the result now depends only on screen state.
    return checkScreenStatus();
  }

  @Deprecated
  private boolean checkScreenStatus() {
    boolean result;
    try {
      PowerManager powerManager = (PowerManager) mContext.
          getSystemService(Context.POWER_SERVICE);
      if (powerManager != null) {
        result = powerManager.isScreenOn();
        if (!result) {
          return false;
        }
      } else {
        return false;
      }

      KeyguardManager keyguardManager = (KeyguardManager) mContext.
          getSystemService(Context.KEYGUARD_SERVICE);
      if (keyguardManager != null) {
        result = keyguardManager.inKeyguardRestrictedInputMode();
        if (result) {
          return false;
        }
      } else {
        return false;
      }
    } catch (Exception | Error e) {
      return false;
    }

    return true;
  }

  @Deprecated
  protected void registerViewForInteraction(View clickView, List clickViews,
      InteractionListener listener) {
    // Does nothing unless a root view, a non-empty click list and a listener are all given.
    if (clickView == null || clickViews == null
        || clickViews.isEmpty() || listener == null) {
      return;
    }

    if (mClickViewGroup != null) {
      LogUtil.d(TAG, "Native Ad was already registered with a View. Auto unregistering "
          + "and proceeding.");
      unregisterView();
    }

    // The view belongs to another ad: that ad is unregistered first so the view has one owner.
    if (mClickViewGroupMap.containsKey(clickView)) {
      LogUtil.w(TAG, "View already registered with a NativeAd. Auto unregistering and "
          + "proceeding.");
      // Unregisters the ad that currently owns this view, unless it was already collected.
      AbstractNativeAd owner = mClickViewGroupMap.get(clickView).get();
      if (owner != null) {
        owner.unregisterView();
      }
    }

    mClickViewGroup = clickView;
    mInteractionListener = listener;
    // Impression tracking needs a ViewGroup, since it adds a CheckView child; a plain View is
    // registered for clicks only.
    if (mClickViewGroup instanceof ViewGroup) {
      registerForImpression((ViewGroup) mClickViewGroup);
    }
    mClickViewGroupMap.put(mClickViewGroup, new WeakReference<AbstractNativeAd>(this));
    // Each view gets the shared click listener, with its clickable state saved first.
    for (View view : (List<View>) clickViews) {
      registerClickListener(view);
    }
  }

  @Deprecated
  protected void registerViewForImpression(ViewGroup view, ImpressionListener listener) {
    // Null view or listener leaves the current registration unchanged.
    if (view == null || listener == null) {
      return;
    }
    mImpressionListener = listener;
    registerForImpression(view);
  }

  @Deprecated
  protected void registerVisibilityChangeListener(ViewGroup view,
      VisibilityChangeListener listener) {
    // Uses the same impression hook, so visibility changes are reported through the CheckView
    // callback.
    if (view == null || listener == null) {
      return;
    }
    mVisibilityChangeListener = listener;
    registerForImpression(view);
  }

  @Deprecated
  private void registerForImpression(ViewGroup view) {
    // Resets the impressed flag and attaches a zero-size CheckView whose window visibility starts
    // and stops the 100 ms poll; an earlier CheckView in the same group, the first one found, is
    // removed so callbacks do not double.
    mIsImpressed = false;
    mCheckView = new CheckView(view.getContext(), new VisibilityCallback() {
      @Override
      public void onWindowVisibility(int visibility) {
        if (mVisibilityChangeListener != null) {
          if (visibility == View.VISIBLE) {
            mVisibilityChangeListener.onVisibilityChange(true);
          } else {
            mVisibilityChangeListener.onVisibilityChange(false);
          }
        }

        // Once impressed, visibility changes still reach the visibility listener but no longer
        // touch polling.
        if (!mIsImpressed) {
          if (visibility == View.GONE) {
            mIsWindowHidden = true;
            if (mUIHandler != null) {
              mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
              LogUtil.d(TAG, "window is gone, stop check ad imp");
            }
          } else if (visibility == View.VISIBLE) {
            mIsWindowHidden = false;
            if (mUIHandler != null) {
              // Removing before sending keeps at most one poll message queued.
              mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
              mUIHandler.sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 100);
              LogUtil.d(TAG, "window is visible, resume check ad imp");
            }
          }
        }
      }
    });

    int childCount = view.getChildCount();
    View childToRemove = null;
    for (int i = 0; i < childCount; i++) {
      View child = view.getChildAt(i);
      if (child instanceof CheckView) {
        childToRemove = child;
        break;
      }
    }

    if (childToRemove != null) {
      view.removeView(childToRemove);
    }
    view.addView(mCheckView);
  }

  private CheckView mCheckView;

  /**
   * Zero-size child used only to receive onWindowVisibilityChanged for the window the ad is in.
   */
  private class CheckView extends View {
    private VisibilityCallback callback;

    public CheckView(Context context, VisibilityCallback callback) {
      super(context);
      this.callback = callback;
      setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);

      if (callback != null) {
        callback.onWindowVisibility(visibility);
      }
    }
  }

  private interface VisibilityCallback {
    public void onWindowVisibility(int visibility);
  }

  /**
   * The listeners are always cleared, but view teardown happens only while the map still names
   * this ad as owner; otherwise an error is logged and mClickViewGroup stays set.
   */
  private void unregisterView() {
    mInteractionListener = null;
    mImpressionListener = null;
    if (mClickViewGroup != null) {
      if (mClickViewGroupMap.containsKey(mClickViewGroup) &&
          mClickViewGroupMap.get(mClickViewGroup).get() == this) {

        if (mUIHandler != null) {
          mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
        }

        if (mClickViewGroup instanceof ViewGroup) {
          if (mCheckView != null) {
            ((ViewGroup) mClickViewGroup).removeView(mCheckView);
            mCheckView = null;
          }
        }

        mClickViewGroupMap.remove(mClickViewGroup);
        unRegisterClickListener();
        mClickViewGroup = null;
      } else {
        LogUtil.e(TAG, "View not registered with this NativeAd");
      }
    }
  }

  @Deprecated
  private void registerClickListener(View clickView) {
    // The state is saved before setOnClickListener, which makes a non-clickable view clickable.
    mClickViews.put(clickView, clickView.isClickable());
    clickView.setOnClickListener(mClickListener);
  }

  @Deprecated
  private void unRegisterClickListener() {
    Iterator<View> iterator = mClickViews.keySet().iterator();
    while (iterator.hasNext()) {
      View view = iterator.next();
      view.setOnClickListener(null);
      view.setClickable(mClickViews.get(view));
    }
    mClickViews.clear();
  }

  private View.OnClickListener mClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Clicks are forwarded only while a listener is registered; after unregisterView they are
      // ignored.
      if (mContext != null && mInteractionListener != null) {
        mInteractionListener.onClick();
      }
    }
  };

  /**
   * Adds view and then its descendants depth-first; example: a group holding text and image gives
   * [group, text, image].
   */
  protected void addViewToList(List<View> views, View view) {
    if (views == null || view == null) {
      return;
    }

    views.add(view);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        addViewToList(views, group.getChildAt(i));
      }
    }
  }

  private HashMap<View, Boolean> clickableRecord = new HashMap<>();

  /**
   * With no action views only the direct children are recorded, not the view itself; otherwise the
   * view and each View entry in the list are recorded and other entries are skipped.
   */
  protected void recordClickable(View view, List actionViews) {
    if (view == null) {
      return;
    }

    if (actionViews == null) {
      if (view instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
          View childView = group.getChildAt(i);
          clickableRecord.put(childView, childView.isClickable());
        }
      }
    } else {
      clickableRecord.put(view, view.isClickable());
      for (Object object : actionViews) {
        if (object instanceof View) {
          View childView = (View) object;
          clickableRecord.put(childView, childView.isClickable());
        }
      }
    }
  }

  /**
   * Removes click listeners from every recorded view and restores its saved clickable state, then
   * forgets the records.
   */
  protected void recoverClickable() {
    Iterator<View> iterator = clickableRecord.keySet().iterator();
    while (iterator.hasNext()) {
      View view = iterator.next();
      view.setOnClickListener(null);
      view.setClickable(clickableRecord.get(view));
    }
    clickableRecord.clear();
  }

  protected void showToast(final String str) {
    if (mContext == null) {
      return;
    }

    // Made on the main thread, as a Toast needs a looper.
    mUIHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mToast != null) {
          mToast.cancel();
          mToast.setText(str);
        } else {
          mToast = Toast.makeText(mContext, str, Toast.LENGTH_LONG);
        }
      }
    });

    // Posted to the same handler 20 ms later, so it runs after the text is set.
    mUIHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mContext != null && mToast != null) {
          mToast.show();
        }
      }
    }, 20);
  }

  protected void cancelToast() {
    if (mToast != null) {
      mToast.cancel();
    }
  }

  private Context mContext;
  private LineItem mLineItem;
  private AdStatus mStatus;
}
