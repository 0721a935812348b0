/*
 * Loads banner ads through the base loader and shows the ready one in one of two ways: as a child
 * of the supplied FrameLayout, or, after loadUnity(), as a Unity view placed by a position id or
 * by x/y coordinates. Each show or update method first records the requested placement
 * (positionId, customX, customY, networkIds). That way onAdReady() can replay the last request
 * once a load finishes, if nothing has been shown yet. When a Unity view is already up, a new show
 * call only moves it and does not show another.
 */
package com.we.sdk.core.internal.ad2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomBanner;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.ad.BaseAdController;
import com.we.sdk.core.internal.config.model.LineItem;

import java.util.List;

public class BannerLoader extends BaseAdLoader<BaseAdController> {

    /**
     * Given to each CustomBanner through setContainer, and in container mode it holds the ready
     * ad's view as its only child.
     */
    private FrameLayout container;

    // set by loadUnity(): the ad is shown as a Unity view instead of inside the container
    private boolean showRequested;

    // the Unity view still has to be shown once the ad is loaded
    private boolean pendingShow = true;

    // -1 means a custom x/y position is used
    private int positionId = -1;

    /**
     * Last custom coordinates, read only while positionId is -1.
     */
    private int customX;
    private int customY;

    /**
     * Network ids from the last by-networks show call. It is null until such a call is made. Once
     * set, nothing here clears it, so every later replay in onAdReady() takes a by-networks path.
     */
    private int[] networkIds;

    public BannerLoader(Context context, FrameLayout container) {
        super(context);
        this.container = container;
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        // A CustomBanner adapter gets the container. Any other adapter type, or null from the
        // factory, makes this return null.
        AdAdapter adapter = super.createAd(lineItem);
        if (adapter instanceof CustomBanner) {
            CustomBanner customBanner = (CustomBanner) adapter;
            customBanner.setContainer(container);
            return customBanner;
        }

        return null;
    }

    /**
     * Puts the loader in Unity mode before loading, so onAdReady() shows a Unity view instead of
     * filling the container.
     */
    public void loadUnity() {
        showRequested = true;
        load();
    }

    /**
     * True when any controller held by the mediator reports its Unity view shown. False before the
     * first load has created the loader.
     */
    private boolean hasUnityShown() {
        if (loader != null) {
            List<BaseAdController> list = loader.getAdList();
            for (BaseAdController baseAdController : list) {
                if (baseAdController.isUnityShown()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Overrides the base version, which starts a splash activity. If no Unity view is up, it shows
     * the current ready ad at this position. If no ad is ready yet, nothing is shown and
     * pendingShow is left as it is, so onAdReady() can replay the call with the stored position
     * later. If a view is already shown, it is only moved.
     */
    @Override
    public void showUnityAtPosition(int positionId) {
        this.positionId = positionId;
        if (!hasUnityShown()) {
            BaseAdController currentAd = getCurrentAd();
            if (currentAd != null) {
                currentAd.setPositionUnity(positionId);
                currentAd.showUnity();
                pendingShow = false;
            }
        } else {
            updateUnityPosition(positionId);
        }
    }

    /**
     * Works like showUnityAtPosition but with custom coordinates. Storing -1 in positionId makes
     * onAdReady() replay this variant.
     */
    public void showUnityAt(int customX, int customY) {
        this.positionId = -1;
        this.customX = customX;
        this.customY = customY;
        if (!hasUnityShown()) {
            BaseAdController currentAd = getCurrentAd();
            if (currentAd != null) {
                currentAd.setPositionUnity(customX, customY);
                currentAd.showUnity();
                pendingShow = false;
            }
        } else {
            updateUnityPositionAt(customX, customY);
        }
    }

    public void showUnityByNetworks(int positionId, int... networkIds) {
        this.positionId = positionId;
        this.networkIds = networkIds;
        LogUtil.d(tag, "showUnity, networkIds is:");
        for (int networkId : networkIds) {
            LogUtil.d(tag, "networkIds : " + networkId);
        }
        if (!hasUnityShown()) {
            // Picks the first ad in the list whose network id is among networkIds, not the current
            // ready ad. Ads form the outer loop and ids the inner one, so list order wins.
            // Example: ads from networks [3, 7] with ids (7, 3) pick the network-3 ad. If nothing
            // matches, nothing is shown and pendingShow is unchanged.
            List<BaseAdController> list = getAdList();
            if (list != null) {
                for (BaseAdController ad : list) {
                    int adNetworkId = ad.getNetworkId();
                    for (int networkId : networkIds) {
                        if (networkId == adNetworkId) {
                            ad.setPositionUnity(positionId);
                            ad.showUnity();
                            pendingShow = false;
                            LogUtil.d(tag, "showUnity with networkId: " + networkId);
                            // Returns after the first match, so at most one Unity view is shown.
                            return;
                        }
                    }
                }
            }
        } else {
            updateUnityPosition(positionId);
        }
    }

    /**
     * Custom-coordinate form of showUnityByNetworks, with the same match order and the same
     * no-match behaviour.
     */
    public void showUnityAtByNetworks(int customX, int customY, int... networkIds) {
        this.positionId = -1;
        this.customX = customX;
        this.customY = customY;
        this.networkIds = networkIds;
        LogUtil.d(tag, "showUnity, networkIds is:");
        for (int networkId : networkIds) {
            LogUtil.d(tag, "networkId : " + networkId);
        }
        if (!hasUnityShown()) {
            List<BaseAdController> list = getAdList();
            if (list != null) {
                for (BaseAdController ad : list) {
                    int adNetworkId = ad.getNetworkId();
                    for (int networkId : networkIds) {
                        if (networkId == adNetworkId) {
                            ad.setPositionUnity(customX, customY);
                            ad.showUnity();
                            pendingShow = false;
                            LogUtil.d(tag, "showUnity with networkId: " + networkId);
                            return;
                        }
                    }
                }
            }
        } else {
            updateUnityPositionAt(customX, customY);
        }
    }

    /**
     * Null before any load has made the loader.
     */
    private BaseAdController getShownUnity() {
        if (loader == null) {
            return null;
        }
        for (BaseAdController ad : loader.getAdList()) {
            if (ad.isUnityShown()) return ad;
        }
        return null;
    }

    /**
     * Stores the position even when nothing is shown, so a later replay uses it. A shown Unity
     * view is moved at once.
     */
    public void updateUnityPosition(int positionId) {
        this.positionId = positionId;
        BaseAdController ad = getShownUnity();
        if (ad != null) {
            ad.setPositionUnity(positionId);
        }
    }

    public void updateUnityPositionAt(int customX, int customY) {
        this.positionId = -1;
        this.customX = customX;
        this.customY = customY;
        BaseAdController ad = getShownUnity();
        if (ad != null) {
            ad.setPositionUnity(customX, customY);
        }
    }

    /**
     * Hides the Unity view of every controller, not only the shown one. Returns quietly before a
     * load has created the loader.
     */
    public void hideUnity() {
        List<BaseAdController> list = getAdList();
        if (list == null) {
            return;
        }
        for (BaseAdController baseAdController : list) {
            baseAdController.hideUnity();
        }
    }

    /**
     * Called by the base loader on the main thread after each successful load, before the app's
     * onAdLoaded. In Unity mode it replays the stored show request at most once. In container mode
     * it places the ready ad's view.
     */
    @Override
    protected void onAdReady() {
        if (showRequested) {
            if (pendingShow) {
                LogUtil.d(tag, "isLoadUnity and needShowUnityAfterLoaded");
                // Cleared before the replay, so even a replay that finds no matching ad will not
                // be retried on a later load.
                pendingShow = false;
                // Example: after showUnityAt(10, 20), positionId is -1, so this branch calls
                // showUnityAt(10, 20), or its by-networks form if ids were given.
                if (positionId == -1) {
                    LogUtil.d(tag, "is Custom Position, x is " + customX + ", y is " + customY);
                    if (networkIds == null) {
                        showUnityAt(customX, customY);
                    } else {
                        showUnityAtByNetworks(customX, customY, networkIds);
                    }
                } else {
                    LogUtil.d(tag, "is not Custom Position, position id " + positionId);
                    if (networkIds == null) {
                        showUnityAtPosition(positionId);
                    } else {
                        showUnityByNetworks(positionId, networkIds);
                    }
                }
            }
        } else {
            BaseAdController currentAd = getCurrentAd();
            if (currentAd != null) {
                View adView = currentAd.getAdView();
                // Skips the swap when this view is already the first child, so the same ad is not
                // removed and added again.
                if (adView != null && container.getChildAt(0) != adView) {
                    container.removeAllViews();
                    container.addView(adView);
                    // After addView the view carries FrameLayout layout params, so the cast holds.
                    // Gravity centers the banner in the container.
                    LayoutParams layoutParams = (LayoutParams) adView.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    adView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public String getHtml() {
        BaseAdController currentAd = getCurrentAd();
        // Null when no ad is ready.
        return currentAd != null ? currentAd.getHtml() : null;
    }
}
