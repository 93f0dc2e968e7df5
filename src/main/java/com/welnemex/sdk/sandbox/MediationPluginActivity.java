package com.welnemex.sdk.sandbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.black.tools.data.ManifestUtils;
import com.welnemex.sdk.frame.proxy.BasePluginActivity;
import com.welnemex.sdk.frame.proxy.ProxyManager;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

import java.io.IOException;
import java.io.InputStream;

/**
 * Diagnosis screen: lists the manifest meta-data the SDK reads and whether each bundled file is
 * present. It opens only when the launching intent carries {@link #EXTRA_TRIGGER}.
 */
public class MediationPluginActivity extends BasePluginActivity {

    public static final String EXTRA_TRIGGER = "com.welnemex.sdk.sandbox.MEDIATION";

    /**
     * Opens the screen when the intent asks for it, and consumes the request so that later starts
     * of the same activity do not reopen it.
     */
    public static void launch(Activity activity, Intent intent) {
        if (activity == null || intent == null || !intent.getBooleanExtra(EXTRA_TRIGGER, false)) {
            return;
        }
        intent.removeExtra(EXTRA_TRIGGER);
        ProxyManager.getInstance().startPluginActivity(activity, new BIntent(activity, MediationPluginActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("meta-data\n");
        for (MetaDataList.MetaData metaData : new MetaDataList(that).getList()) {
            metaData.setValue(ManifestUtils.convertObjectValueToString(
                    ManifestUtils.getMetaDataValueByName(that, metaData.name, null)));
            text.append(metaData.name).append(" = ").append(metaData.value).append('\n');
        }
        text.append("\nfiles\n");
        for (RawFileList.RawFile rawFile : new RawFileList(that).getList()) {
            boolean exists;
            try {
                InputStream in = that.getAssets().open(rawFile.rawFileName);
                in.close();
                exists = true;
            } catch (IOException e) {
                exists = false;
            }
            text.append(rawFile.rawFileName).append(exists ? " : ok" : " : missing").append('\n');
        }
        TextView textView = new TextView(that);
        textView.setText(text);
        ScrollView scrollView = new ScrollView(that);
        scrollView.addView(textView);
        that.setContentView(scrollView);
    }
}
