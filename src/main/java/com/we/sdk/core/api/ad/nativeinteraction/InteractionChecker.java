/*
 * Tracks whether an ad container is actually on screen, reports impressions and hides to an
 * ImpressionListener, and attaches one click listener across a whole view tree.
 * registerForImpression adds a hidden zero-size probe view to the container. The probe forwards
 * its window visibility changes, and a visible window starts a main-thread polling loop on
 * InnerHandler. That loop runs isImpressionVisible every 100 ms until it passes, then calls
 * onImpression. A hidden window stops the loop and calls onHide. destroy removes this checker's
 * probe and sets a flag that makes any still-queued check do nothing.
 */
package com.we.sdk.core.api.ad.nativeinteraction;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

@Deprecated
public class InteractionChecker {

    /**
     * The probe view uses this callback to hand its window visibility to the checker. Because the
     * interface is private, the anonymous class in registerForImpression is its only
     * implementation.
     */
    private interface WindowVisibilityListener {

        void onWindowVisibilityChanged(int visibility);
    }

    private final String logTag = "InteractionChecker";

    private Context context;
    /**
     * Created once in the constructor, so every registration on this checker shares one message
     * queue, and removeMessages clears checks posted by earlier registrations too.
     */
    private Handler handler;

    private ImpressionListener impressionListener;
    /**
     * Becomes true when onImpression(true) is delivered. registerForImpression resets it, so each
     * registration can report one first impression.
     */
    private boolean impressed;
    /**
     * Set by the latest registerForImpression, replacing any earlier container.
     * isImpressionVisible measures this view, and destroy removes the probe from it.
     */
    private ViewGroup container;
    /**
     * Set only by destroy. Once set, the handler drops CHECK_IMPRESSION messages, because removing
     * the probe does not clear messages already queued.
     */
    private boolean destroyed;

    public InteractionChecker(Context context) {

        this.context = context;
        this.handler = new InnerHandler(this);
    }


    /**
     * Each CHECK_IMPRESSION either reports an impression and stops, or reposts itself after
     * CHECK_IMPRESSION_DELAY. Polling therefore continues until the container passes the
     * visibility test, the window hides, or the checker is destroyed or garbage-collected.
     */
    private static class InnerHandler extends Handler {

        private static final int CHECK_IMPRESSION = 4096;
        /**
         * Milliseconds between checks, about ten checks a second while the window is shown but the
         * container fails the test.
         */
        private static final int CHECK_IMPRESSION_DELAY = 100;

        /**
         * Held weakly so queued messages do not keep the checker reachable. Once the checker is
         * collected, get() returns null and the message is ignored.
         */
        private WeakReference<InteractionChecker> checkerRef;

        InnerHandler(InteractionChecker checker) {

            // Bound to the main looper, so the view geometry and the listener calls in
            // handleMessage always run on the main thread.
            super(Looper.getMainLooper());
            checkerRef = new WeakReference<>(checker);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            InteractionChecker checker = checkerRef.get();
            if (checker != null) {

                switch (msg.what) {

                    case CHECK_IMPRESSION:

                        if (!checker.destroyed) {

                            LogUtil.d("InteractionChecker", "Check Impression");
                            // A passing check sends no new message, so one success ends the
                            // polling loop until the window becomes visible again.
                            if (checker.isImpressionVisible()) {

                                LogUtil.d("InteractionChecker", "Is Impressed");
                                // Only the first success after a registration passes true. Later
                                // successes pass false, for example after the window hides and
                                // shows again.
                                if (checker.impressed) {

                                    if (checker.impressionListener != null) {

                                        checker.impressionListener.onImpression(false);
                                    }
                                } else {

                                    checker.impressed = true;
                                    if (checker.impressionListener != null) {

                                        checker.impressionListener.onImpression(true);
                                    }
                                }
                            } else {

                                LogUtil.d("InteractionChecker", "Not Impressed, Check Impression Delay");
                                sendEmptyMessageDelayed(CHECK_IMPRESSION, CHECK_IMPRESSION_DELAY);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Does nothing if the container or the listener is null. Otherwise it replaces the current
     * container and listener and resets impressed.
     */
    public void registerForImpression(ViewGroup container, ImpressionListener impressionListener) {

        if (container != null && impressionListener != null) {

            impressed = false;
            this.container = container;
            this.impressionListener = impressionListener;
            View checkWindowVisibilityView = new CheckWindowVisibilityView(container.getContext(),
                    new WindowVisibilityListener() {

                        @Override
                        public void onWindowVisibilityChanged(int visibility) {

                            if (visibility == View.VISIBLE) {

                                LogUtil.d("InteractionChecker", "View Is Visible, Check Impression");
                                if (handler != null) {

                                    // The pending check is dropped before a new one is posted, so
                                    // repeated visibility events leave only one polling chain
                                    // instead of several running side by side.
                                    handler.removeMessages(InnerHandler.CHECK_IMPRESSION);
                                    handler.sendEmptyMessageDelayed(InnerHandler.CHECK_IMPRESSION, 0);
                                }
                            } else {

                                LogUtil.d("InteractionChecker", "View Is Not Visible");
                                if (handler != null) {

                                    // Hiding stops the polling, and onHide is called on every
                                    // non-visible change, even when no impression was reported.
                                    handler.removeMessages(InnerHandler.CHECK_IMPRESSION);
                                }

                                if (InteractionChecker.this.impressionListener != null) {

                                    InteractionChecker.this.impressionListener.onHide();
                                }
                            }
                        }
                    });

            // This checker's earlier probe is removed, so repeated registration on the same
            // container leaves one probe per checker, not a growing stack; another checker's
            // probe on the container stays.
            View existView = null;
            for (int i = 0, count = container.getChildCount(); i < count; i++) {

                View child = container.getChildAt(i);
                if (child instanceof CheckWindowVisibilityView && ((CheckWindowVisibilityView) child).belongsTo(this)) {

                    existView = child;
                    break;
                }
            }

            if (existView != null) {

                container.removeView(existView);
            }
            // Zero width and height keep the probe from taking layout space. Being a child of the
            // container, it gets the window visibility changes of the window showing the
            // container.
            container.addView(checkWindowVisibilityView, new ViewGroup.LayoutParams(0, 0));
        }
    }

    /**
     * The container and each view in clickViews get the listener through the recursive overload. A
     * null or empty list covers only the container.
     */
    public void registerForClick(View container, List<View> clickViews, View.OnClickListener clickListener) {

        registerForClick(container, clickListener);
        if (clickViews != null && !clickViews.isEmpty()) {

            for (View clickView : clickViews) {

                registerForClick(clickView, clickListener);
            }
        }
    }

    /**
     * Sets the listener on the view and, for a ViewGroup, on every descendant at any depth. A null
     * view or a null listener is skipped.
     */
    public void registerForClick(View clickView, View.OnClickListener clickListener) {

        if (clickView != null && clickListener != null) {

            if (clickView instanceof ViewGroup) {

                clickView.setOnClickListener(clickListener);
                for (int i = 0, count = ((ViewGroup) clickView).getChildCount(); i < count; i++) {

                    registerForClick(((ViewGroup) clickView).getChildAt(i), clickListener);
                }
            } else {

                clickView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Inner class, so each probe holds the checker that created it. That link lets belongsTo tell
     * one checker's probe from another's.
     */
    private class CheckWindowVisibilityView extends View {

        private WindowVisibilityListener listener;

        public CheckWindowVisibilityView(Context context, WindowVisibilityListener listener) {

            super(context);

            this.listener = listener;
        }

        boolean belongsTo(InteractionChecker checker) {
            return InteractionChecker.this == checker;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {

            LogUtil.d(logTag, "onWindowVisibilityChanged: " + visibility);
            super.onWindowVisibilityChanged(visibility);
            if (listener != null) {

                listener.onWindowVisibilityChanged(visibility);
            }
        }
    }

    /**
     * Returns true only if all of these hold: the container is attached to a parent, VISIBLE, at
     * least 0.9 alpha (alpha is not checked below API 11), lies fully inside the screen width, has
     * no more than 99% of its height off the top or bottom, and the screen is interactive.
     */
    private boolean isImpressionVisible() {

        boolean visible = false;
        if (context != null && container != null && container.getParent() != null && container.getVisibility() == View.VISIBLE) {

            boolean validAlpha;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                validAlpha = !(container.getAlpha() < 0.9f);
            } else {

                validAlpha = true;
            }

            if (validAlpha) {

                int width = container.getWidth();
                int height = container.getHeight();
                int[] locations = new int[2];
                try {

                    container.getLocationOnScreen(locations);
                } catch (NullPointerException npe) {

                    return false;
                }

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int deltaWidth = displayMetrics.widthPixels - locations[0];

                // The horizontal test wants the left edge on screen and the whole width to fit.
                // For example, on a 1080 px wide screen, a 400 px container at x=700 passes (380
                // px left over is less than 400?) no: 1080−700=380 is less than 400, so it fails.
                if (locations[0] >= 0 && deltaWidth >= width) {

                    // With height 200, testHeight is 198. A top edge at y=−150 passes, since 150 ≤
                    // 198, but y=−199 fails. On a 1920 px screen, a top at 1800 passes, since
                    // 1800+200−1920=80 ≤ 198.
                    int testHeight = (int) (height * 99d / 100d);
                    if ((locations[1] >= 0 || Math.abs(locations[1]) <= testHeight)
                            && (locations[1] + height - displayMetrics.heightPixels <= testHeight)) {

                        visible = isScreenInteractive();
                    }
                }
            }
        }
        return visible;
    }

    @SuppressWarnings("deprecation")
    private boolean isScreenInteractive() {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            if (powerManager.isScreenOn()) {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                return !keyguardManager.inKeyguardRestrictedInputMode();
            }

            return false;
        } catch (Error | Exception e) {

            return false;
        }
    }

    public void destroy() {
        // This checker's probe leaves the container, so no later visibility change reaches it.
        if (container != null) {
            // Iterates backwards so that removing a child does not shift the indexes still to be
            // visited.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                View child = container.getChildAt(i);
                if (child instanceof CheckWindowVisibilityView && ((CheckWindowVisibilityView) child).belongsTo(this)) {
                    container.removeView(child);
                }
            }
        }

        destroyed = true;
    }
}
