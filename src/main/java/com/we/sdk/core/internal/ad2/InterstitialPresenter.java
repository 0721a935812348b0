/*
 * Loads interstitial ads through BaseAdLoader, keeping only CustomInterstitial adapters, and shows
 * a loaded one on request. Each show path calls innerShow and then trackShow on the same ad. When
 * no ad is available nothing is shown or tracked.
 */
package com.we.sdk.core.internal.ad2;

import android.app.Activity;
import android.content.Context;

import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomInterstitial;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.ad.FullScreenAdBase;
import com.we.sdk.core.internal.config.model.LineItem;

import java.util.List;

public class InterstitialPresenter extends BaseAdLoader<FullScreenAdBase> {

    public InterstitialPresenter(Context context) {
        super(context);
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        AdAdapter adapter = super.createAd(lineItem);
        // Returning null rejects adapters of other formats, so only interstitials can become the
        // current ad.
        return adapter instanceof CustomInterstitial ? adapter : null;
    }

    public void show() {
        FullScreenAdBase ad = getCurrentAd();
        if (ad != null) {
            LogUtil.d(tag, "show");
            ad.innerShow();
            trackShow(ad);
        }
    }

    public void show(Activity activity) {
        FullScreenAdBase ad = getCurrentAd();
        if (ad != null) {
            LogUtil.d(tag, "show");
            ad.innerShow(activity);
            trackShow(ad);
        }
    }

    /**
     * Walks the loaded ads in list order and shows the first one whose network id matches any
     * given id. For example, ids (3, 5) against ads with ids [5, 3] show the ad with id 5. With no
     * match, no ids or a null list, nothing is shown.
     */
    public void showByNetworkIds(int... networkIds) {
        LogUtil.d(tag, "show, networkIds is:");
        for (int networkId : networkIds) {
            LogUtil.d(tag, "networkId : " + networkId);
        }
        List<FullScreenAdBase> list = getAdList();
        if (list != null) {
            for (FullScreenAdBase ad : list) {
                int adNetworkId = ad.getNetworkId();
                for (int networkId : networkIds) {
                    if (networkId == adNetworkId) {
                        LogUtil.d(tag, "show with networkId: " + networkId);
                        ad.innerShow();
                        trackShow(ad);
                        // Returning here guarantees at most one ad is shown per call.
                        return;
                    }
                }
            }
        }
    }
}
