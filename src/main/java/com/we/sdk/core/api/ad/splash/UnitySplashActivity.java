/*
 * start() passes the ad unit id and the position code as Intent extras. onCreate puts a
 * wrap-content container at that position in a full-screen root, then gives the unit id, container
 * and a listener to a SplashPresenter before calling load(). Only onAdClosed and onAdFailedToLoad
 * act, both by finishing, and onDestroy destroys the presenter.
 */
package com.we.sdk.core.api.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.internal.ad2.SplashPresenter;

/**
 * Loads and shows a splash ad of the ad unit it is started with, in a container placed by the
 * position code (0 to 8: top-left to bottom-right, as AdPositioner's); it finishes when the splash
 * closes or fails to load.
 */
public class UnitySplashActivity extends Activity {
    private static final String EXTRA_AD_UNIT_ID = "ad_unit_id";
    private static final String EXTRA_POS_ID = "pos_id";

    private SplashPresenter presenter;

    public static void start(Context context, String adUnitId, int posId) {
        Intent intent = new Intent(context, UnitySplashActivity.class)
                .putExtra(EXTRA_AD_UNIT_ID, adUnitId)
                .putExtra(EXTRA_POS_ID, posId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, position 4 is used: column 1 and row 1, which is the centre.
        int posId = getIntent().getIntExtra(EXTRA_POS_ID, 4);
        int[] columns = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
        int[] rows = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
        FrameLayout root = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        // The column is the code mod 3 and the row is the code divided by 3, mod 3; for example,
        // code 5 gives row 1, column 2, the right middle. Codes out of range wrap: 10 gives row 0,
        // column 1, the top centre, and -7 is read as 7, the bottom centre.
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, columns[Math.abs(posId) % 3] | rows[Math.abs(posId) / 3 % 3]));
        setContentView(root);

        presenter = new SplashPresenter(this);
        presenter.setAdUnitId(getIntent().getStringExtra(EXTRA_AD_UNIT_ID));
        presenter.setContainer(container);
        presenter.setSize(-1, -1);
        presenter.setListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                finish();
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                finish();
            }
        });
        presenter.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }
}
