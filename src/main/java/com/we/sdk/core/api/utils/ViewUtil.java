/*
 * View helpers: unique view ids come from the platform generator on API 17 and later, and from a
 * shared atomic counter on older versions; a view can also be detached from its parent ViewGroup.
 */
package com.we.sdk.core.api.utils;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    public static int generateViewIdCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            return nextViewId();
        }
    }

    /**
     * This is a lock-free loop that returns the current counter value and advances it. Ids stay
     * within 1..0x00FFFFFF, so the counter at 0x00FFFFFF returns that value and resets to 1.
     */
    private static int nextViewId() {
        for (; ; ) {
            final int result = viewIdCounter.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            // If another thread moved the counter after the read, the set fails and the loop
            // retries with the fresh value.
            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Does nothing when the view has no parent or the parent is not a ViewGroup.
     */
    public static void removeFromParent(final View view) {
        final ViewParent parent = view.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            final ViewGroup container = (ViewGroup) parent;
            container.removeView(view);
        }
    }

}
