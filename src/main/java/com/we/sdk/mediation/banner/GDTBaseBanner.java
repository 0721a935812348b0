/*
 * Common base for the banner variants that GDTBanner chooses between. It keeps only the listener
 * they report to and takes no action with the context or line item.
 */
package com.we.sdk.mediation.banner;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;

public abstract class GDTBaseBanner {

    protected final String TAG = getClass().getSimpleName();
    private AdListener mListener;

    protected GDTBaseBanner(Context context, ILineItem lineItem,
                            AdListener listener) {
        mListener = listener;
    }

    protected AdListener getAdListener() {
        return mListener;
    }

    public abstract void loadAd();

    public abstract View getAdView();

    public abstract void destroy();
}
