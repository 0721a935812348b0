/*
 * show() keeps the view, line item and flags in static fields and starts the activity, and
 * onCreate picks them up, so show() has to run before each start. A second show() before the first
 * onCreate overwrites the values, and only the last view is shown. The activity puts the view in a
 * black full-screen layout. On destroy it detaches the view and tracks the close.
 */
package com.we.sdk.core.api.ad.mixfull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.core.internal.config.model.LineItem;

/**
 * Shows a native or banner ad's view full screen, with a close button at the top right: an icon
 * when useIcon is set, the word "Close" otherwise. Closing is tracked for the ad's line item.
 */
public class MixFullAdActivity extends Activity {
    /**
     * Static because a View cannot travel in an Intent; it is held only between show() and the
     * next onCreate.
     */
    private static View pendingView;
    private static LineItem pendingLineItem;
    private static boolean pendingFill;
    private static boolean pendingUseIcon;

    private View adView;
    private LineItem lineItem;

    public static void showNative(Context context, View adView, LineItem lineItem, boolean useIcon) {
        show(context, adView, lineItem, true, useIcon);
    }

    public static void showBanner(Context context, View adView, LineItem lineItem, boolean useIcon) {
        show(context, adView, lineItem, false, useIcon);
    }

    private static void show(Context context, View adView, LineItem lineItem, boolean fill, boolean useIcon) {
        if (adView == null) {
            return;
        }
        pendingView = adView;
        pendingLineItem = lineItem;
        pendingFill = fill;
        pendingUseIcon = useIcon;
        Intent intent = new Intent(context, MixFullAdActivity.class);
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adView = pendingView;
        lineItem = pendingLineItem;
        // Clearing the view and line item means a recreated activity sees null and finishes at
        // once; the two flags keep the values of the last show().
        pendingView = null;
        pendingLineItem = null;
        if (adView == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // A native ad (fill) stretches to the whole screen in both directions; a banner keeps its
        // own size and is centred.
        int size = pendingFill ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        // A view that still has a parent cannot be added to another layout.
        ViewUtil.removeFromParent(adView);
        root.addView(adView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        View close;
        if (pendingUseIcon) {
            ImageButton icon = new ImageButton(this);
            icon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close = icon;
        } else {
            Button button = new Button(this);
            button.setText("Close");
            close = button;
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The close is tracked in onDestroy, so leaving by the button or by the back key both
        // count. Nothing is tracked when no view was shown or when the line item was null.
        if (adView != null) {
            ViewUtil.removeFromParent(adView);
            if (lineItem != null) {
                WeSdkTracker.getInstance().trackAdClosed(lineItem);
            }
        }
    }
}
