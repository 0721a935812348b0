package com.we.sdk.core.internal.ad;

import android.widget.PopupWindow;

/**
 * Places a popup ad on its anchor, the activity's whole window, by position code: 0 to 8 are
 * top-left, top-center, top-right, center-left, center, center-right, bottom-left, bottom-center
 * and bottom-right. The offsets are for PopupWindow.showAsDropDown, which starts below the anchor.
 */
class AdPositioner {

    static void setWindowLayoutType(PopupWindow popupWindow, int type) {
        popupWindow.setWindowLayoutType(type);
    }

    /**
     * With code 4, an ad 300 wide and an anchor 1080 wide: x = 780 * 1 / 2 = 390.
     */
    static int getPositionX(int posCode, int adWidth, int anchorWidth) {
        return (anchorWidth - adWidth) * (posCode % 3) / 2;
    }

    /**
     * Subtracting anchorHeight lifts the ad from below the anchor onto it. With code 4, an ad 200
     * high and an anchor 1920 high: y = 860 - 1920 = -1060.
     */
    static int getPositionY(int posCode, int adHeight, int anchorHeight) {
        return (anchorHeight - adHeight) * (posCode / 3 % 3) / 2 - anchorHeight;
    }
}
