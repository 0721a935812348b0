/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.comm;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

/**
 * How the stand-in answers: every load answers on the main looper with ads made from its request
 * (the pos id and the count), and a load with an empty pos id answers with error 4001. Ad views
 * are standin.StandInAdViews; full-screen ads show one in a Dialog.
 */
public class StandIn {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The error of a load for this pos id, or null when the pos id is usable.
     */
    public static AdError checkPosId(String posId) {
        return TextUtils.isEmpty(posId) ? new AdError(4001, "pos id is empty") : null;
    }

    /**
     * An image of an ad, served by the platform's stand-in.
     */
    public static String imageUrl(String posId, String name) {
        return "http://cdn.gdt.example/" + posId + "/" + name + ".png";
    }
}
