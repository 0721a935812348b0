/*
 * Loads a batch of native ads by starting mRequestCount separate GDTNative loads for the same line
 * item and gathering them into one result. Each child's listener adds the child to mLoadedNatives
 * on success and counts an answer either way. When the count reaches the number of children, the
 * parent listener hears loaded if any child loaded, or a no-fill failure otherwise. Shown, clicked
 * and closed events from any child go straight to the parent listener.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.ad.BaseNativeAd;
import com.we.sdk.core.internal.listener.InnerAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of GDT native ads for NativeAdListPresenter: a load asks that many GDTNatives of the line
 * item to load, and reports loaded once all have answered and at least one loaded.
 */
public class GDTNativeList extends BaseNativeAd {
    private final Context mContext;
    private final ILineItem mLineItem;
    private final int mRequestCount;
    private final List<CustomNative> mNatives = new ArrayList<>();
    private final List<CustomNative> mLoadedNatives = new ArrayList<>();
    /**
     * Answers counted in the current load, loaded or failed; loadAd resets it to 0 before any
     * child starts.
     */
    private int mAnswered;

    public GDTNativeList(Context context, ILineItem lineItem, Integer requestCount) {
        super(context, lineItem, requestCount);
        mContext = context;
        mLineItem = lineItem;
        mRequestCount = requestCount;
    }

    @Override
    protected void loadAd() {
        // Tears down the previous batch's children while mNatives still holds them; after the
        // clear below they could no longer be reached.
        destroy();
        mNatives.clear();
        mLoadedNatives.clear();
        mAnswered = 0;
        // With a request count of 0 no child starts and onAnswer is not reached, so the listener
        // hears neither loaded nor failed.
        for (int i = 0; i < mRequestCount; i++) {
            final GDTNative nativeAd = new GDTNative(mContext, mLineItem);
            mNatives.add(nativeAd);
            nativeAd.setAdListener(new InnerAdListener() {
                @Override
                public void onAdLoaded(String medId) {
                    // Loaded ads land in mLoadedNatives in the order their loads finish, not the
                    // order they were requested.
                    mLoadedNatives.add(nativeAd);
                    onAnswer();
                }

                @Override
                public void onAdShown(String medId) {
                    getListener().onAdShown();
                }

                @Override
                public void onAdClicked(String medId) {
                    getListener().onAdClicked();
                }

                @Override
                public void onAdClosed(String medId) {
                    getListener().onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(String medId, AdError adError) {
                    onAnswer();
                }
            });
            nativeAd.innerLoadAd();
        }
    }

    private void onAnswer() {
        // For example, with three requests where one loads and two fail, the third answer makes
        // mAnswered 3 and the listener hears loaded with one ad.
        if (++mAnswered == mNatives.size()) {
            if (!mLoadedNatives.isEmpty()) {
                getListener().onAdLoaded();
            } else {
                getListener().onAdFailedToLoad(AdError.NO_FILL().appendError("No Native Loaded"));
            }
        }
    }

    @Override
    public List<CustomNative> getAds() {
        // The live list is returned, not a copy, and the next loadAd clears it.
        return mLoadedNatives;
    }

    @Override
    protected void destroy() {
        for (CustomNative nativeAd : mNatives) {
            nativeAd.innerDestroy();
        }
    }
}
