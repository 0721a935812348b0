/*
 * Initializes the SDK with logging on and the app id "demo-app" as soon as the screen is created,
 * and then leaves it to run on its own. report() can be called any time after that to read back
 * the stored values, which stay empty until the SDK has saved them.
 */
package com.we.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.internal.utils.SpUtil;

/**
 * A host app's screen: it starts the SDK, and report() shows what the platform sent back.
 */
public class ExampleActivity extends Activity {
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This one TextView is the whole content, so report() must not run before onCreate has set
        // it.
        text = new TextView(this);
        setContentView(text);
        WeSdk.setLogEnable(true);
        WeSdk.getDefault().initialize(this, new WeSdkConfiguration.Builder().setAppId("demo-app").build());
    }

    public String report() {
        SpUtil sp = SpUtil.getDefault();
        String report = "app id: " + WeSdk.getDefault().getAppId()
                + "\nuuid: " + sp.getString("uuid")
                + "\nhosts: " + sp.getString("host_list")
                + "\ntrack hosts: " + sp.getString("track_list")
                + "\ncrash hosts: " + sp.getString("crash_list")
                + "\nrefresh interval: " + sp.getLong("refresh_interval") + " s";
        text.setText(report);
        return report;
    }
}
