/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.StandIn;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeMediaAD {
    private final String posId;
    final NativeMediaADListener listener;

    public interface NativeMediaADListener {
        void onADLoaded(List<NativeMediaADData> list);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeMediaADData data);

        void onADExposure(NativeMediaADData data);

        void onADClicked(NativeMediaADData data);

        void onADVideoLoaded(NativeMediaADData data);

        void onADError(NativeMediaADData data, AdError adError);
    }

    public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setBrowserType(BrowserType type) {
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    /**
     * This always yields exactly count ads once posId passes the check, unlike the GDT SDK, which
     * fetches them over the network and may return fewer.
     */
    public void loadAD(final int count) {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.checkPosId(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            List<NativeMediaADData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeMediaADData(this, posId, i));
            }
            listener.onADLoaded(ads);
        });
    }
}
