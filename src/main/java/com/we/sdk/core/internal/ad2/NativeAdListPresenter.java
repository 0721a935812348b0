/*
 * Loads a batch of native ads for one list slot and returns them as NativeAdData wrappers.
 * setPosition must be called before loading, because createAd passes the position to
 * AdapterFactory.createIndexedAdapter. The layout and policy setters only need to run before
 * fetchAdUnit, which applies them to each ad as it wraps it.
 */
package com.we.sdk.core.internal.ad2;

import android.content.Context;

import com.we.sdk.core.api.ad.nativead.NativeAdData;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.ad.BaseNativeAd;
import com.we.sdk.core.internal.config.model.LineItem;
import com.we.sdk.core.internal.factory.AdapterFactory;

import java.util.ArrayList;
import java.util.List;

public class NativeAdListPresenter extends BaseAdLoader<BaseNativeAd> {
    private int position;
    private NativeAdLayout nativeLayout;
    private INativeAdLayoutPolicy layoutPolicy;

    public NativeAdListPresenter(Context context) {
        super(context);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        // No adapter type filter is applied here, unlike the other presenters.
        return AdapterFactory.createIndexedAdapter(context, lineItem, position);
    }

    public void setNativeLayout(NativeAdLayout layout) {
        nativeLayout = layout;
    }

    public void setLayoutPolicy(INativeAdLayoutPolicy policy) {
        layoutPolicy = policy;
    }

    /**
     * Never returns null; the list is empty when there is no current ad or its ad list is null.
     */
    public List<NativeAdData> fetchAdUnit() {
        List<NativeAdData> result = new ArrayList<>();

        BaseNativeAd baseNative = getCurrentAd();
        if (baseNative != null) {
            List<CustomNative> list = baseNative.getAds();
            if (list != null) {
                // Iterating over a copy keeps the loop's element set fixed even if the adapter's
                // list changes.
                List<CustomNative> ads = new ArrayList<>(list);
                for (CustomNative nativeAd : ads) {
                    // A fixed layout takes priority. The policy is applied only when no layout is
                    // set, and neither is applied when both are null.
                    if (nativeLayout != null) {
                        nativeAd.setNativeAdViewLayout(nativeLayout);
                    } else if (layoutPolicy != null) {
                        nativeAd.setNativeAdLayoutPolicy(layoutPolicy);
                    }
                    result.add(new NativeAdData(nativeAd));
                }
            }
        }
        return result;
    }
}
