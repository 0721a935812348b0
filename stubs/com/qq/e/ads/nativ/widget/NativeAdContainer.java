/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the app's view of a NativeUnifiedADData and tells it when it is first shown.
 */
public class NativeAdContainer extends FrameLayout {
    private boolean shown;
    private Runnable onShown;

    public NativeAdContainer(Context context) {
        super(context);
    }

    public void setOnShown(Runnable onShown) {
        this.onShown = onShown;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && !shown && onShown != null) {
            shown = true;
            onShown.run();
        }
    }
}
