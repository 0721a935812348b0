/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.contentad;

import android.content.Context;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.StandIn;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class ContentAD {
    private final String posId;
    private final ContentADListener listener;

    public interface ContentADListener {
        void onContentADLoaded(List<ContentAdData> list);

        void onContentADStatusChanged(ContentAdData adData);

        void onContentADError(ContentAdData adData, int errorCode);

        void onNoContentAD(int errorCode);

        void onADVideoLoaded(ContentAdData adData);
    }

    public ContentAD(Context context, String appId, String posId, ContentADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Browser type and download confirm policy are ignored here, while the GDT SDK applies them
     * when an ad is clicked.
     */
    public void setBrowserType(BrowserType type) {
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    /**
     * Loads page pageNum of count items.
     */
    public void loadAD(final int pageNum, final int count, boolean useCache) {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.checkPosId(posId);
            if (error != null) {
                listener.onNoContentAD(error.getErrorCode());
                return;
            }
            List<ContentAdData> items = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                items.add(new ContentAdData(posId, (pageNum - 1) * count + i));
            }
            listener.onContentADLoaded(items);
        });
    }
}
