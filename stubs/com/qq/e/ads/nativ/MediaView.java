/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Where a bound video ad plays: a dark panel saying so.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
        setBackgroundColor(0xFF263238);
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setText("GDT video");
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
