/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.comm;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A placeholder ad: a solid panel with its label and a close button. It reports when it is first
 * shown in a visible window, when it is clicked and when its close button is pressed.
 */
public class StandInAdView extends FrameLayout {
    private final TextView label;
    private boolean shown;
    private Runnable onShown;
    private Runnable onClick;
    private Runnable onClose;

    public StandInAdView(Context context, String text, String closeText) {
        super(context);
        setBackgroundColor(0xFF3949AB);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText(closeText);
        close.setOnClickListener(v -> {
            if (onClose != null) {
                onClose.run();
            }
        });
        addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        setOnClickListener(v -> {
            if (onClick != null) {
                onClick.run();
            }
        });
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setOnShown(Runnable onShown) {
        this.onShown = onShown;
    }

    public void setOnClick(Runnable onClick) {
        this.onClick = onClick;
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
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
