/*
 * Part of the ad network stand-ins (GDT in com.qq.e, Toutiao in com.bytedance.sdk.openadsdk):
 * the placeholder view their ads show.
 */
package standin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A placeholder ad: a solid panel with its label and, unless closeText is null, a close button. It
 * reports when it is first shown in a visible window, when it is clicked and when its close button
 * is pressed.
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
        setOnClickListener(v -> {
            if (onClick != null) {
                onClick.run();
            }
        });
        if (closeText == null) {
            return;
        }
        Button close = new Button(context);
        close.setText(closeText);
        close.setOnClickListener(v -> {
            if (onClose != null) {
                onClose.run();
            }
        });
        addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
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

    /**
     * Shows the view full screen; onShown runs once it shows, onClosed once it is closed.
     */
    public static Dialog showFullScreen(Context context, StandInAdView view, Runnable onShown, Runnable onClosed) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        view.setOnClose(dialog::dismiss);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        new Handler(Looper.getMainLooper()).post(onShown);
        return dialog;
    }

    /**
     * Runs onShown once the container is first shown in a visible window.
     */
    public static void watchFirstShow(ViewGroup container, final Runnable onShown) {
        container.addView(new View(container.getContext()) {
            private boolean shown;

            @Override
            protected void onWindowVisibilityChanged(int visibility) {
                super.onWindowVisibilityChanged(visibility);
                if (visibility == VISIBLE && !shown) {
                    shown = true;
                    onShown.run();
                }
            }
        }, new ViewGroup.LayoutParams(0, 0));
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
