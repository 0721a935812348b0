/*
 * Loads rewarded video ads through BaseAdLoader, keeping only CustomRewardedVideo adapters, and
 * shows a loaded one on request. Each show path calls innerShow and then trackShow on the same ad.
 * Calls made when no ad is loaded do nothing.
 */
package com.we.sdk.core.internal.ad2;

import android.app.Activity;
import android.content.Context;

import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomRewardedVideo;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.ad.BaseRewardedVideoAd;
import com.we.sdk.core.internal.config.model.LineItem;

import java.util.List;

public class RewardedVideoPresenter extends BaseAdLoader<BaseRewardedVideoAd> {

    public RewardedVideoPresenter(Context context) {
        super(context);
    }

    /**
     * The rewarded listener is passed to the loader's generic setListener.
     */
    public void setAdListener(RewardedVideoAdListener listener) {
        super.setListener(listener);
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        AdAdapter adapter = super.createAd(lineItem);
        // Returning null rejects adapters of other formats.
        return adapter instanceof CustomRewardedVideo ? adapter : null;
    }

    public void show() {
        BaseRewardedVideoAd ad = getCurrentAd();
        if (ad != null) {
            LogUtil.d(tag, "show");
            ad.innerShow();
            trackShow(ad);
        }
    }

    public void show(Activity activity) {
        BaseRewardedVideoAd ad = getCurrentAd();
        if (ad != null) {
            LogUtil.d(tag, "show");
            ad.innerShow(activity);
            trackShow(ad);
        }
    }

    /**
     * Shows the first loaded ad, in list order, whose network id matches any given id. For
     * example, ids (2) against ads [7, 2, 2] show the first ad with id 2. With no match or a null
     * list, nothing is shown.
     */
    public void showByNetworkIds(int... networkIds) {
        LogUtil.d(tag, "show, networkIds is:");
        for (int networkId : networkIds) {
            LogUtil.d(tag, "networkId : " + networkId);
        }
        List<BaseRewardedVideoAd> list = getAdList();
        if (list != null) {
            for (BaseRewardedVideoAd ad : list) {
                int adNetworkId = ad.getNetworkId();
                for (int networkId : networkIds) {
                    if (networkId == adNetworkId) {
                        LogUtil.d(tag, "show with networkId: " + networkId);
                        ad.innerShow();
                        trackShow(ad);
                        // Returning here limits each call to one shown ad.
                        return;
                    }
                }
            }
        }
    }
}
