/*
 * Shows a floating snackbar message over a translucent full-screen activity. launch packs the text
 * and a line limit into extras, and onWindowFocusChanged reads them back and passes them to
 * SnackbarHelper.
 */
package com.welnemex.sdk.core.component.activity;

import android.app.Activity;
import android.os.Bundle;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.util.SnackbarHelper;
import com.welnemex.sdk.frame.proxy.BasePluginActivity;
import com.welnemex.sdk.frame.proxy.ProxyManager;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

import java.util.List;

/**
 * 浮动Toast
 */
public class SnackbarPluginActivity extends BasePluginActivity {

    private static final String logTag = SnackbarPluginActivity.class.getSimpleName();

    public static final String PARAMETERS = "parameters";

    public static final String MAX_LINES = "max_lines";

    @Override
    public void setTheme(int resid) {
        super.setTheme(R.style.Theme_AppCompat_NoActionBar_Translucent_Fullscreen);
    }

    public static void launch(Activity activity,
                              StringBuilder info,
                              List<String> resultPath) {
        BIntent intent = new BIntent(activity, SnackbarPluginActivity.class);
        intent.putExtra(PARAMETERS, info.toString());
        // The line limit is half the path count rounded up, plus one: 0 paths give 1, 3 give 3,
        // and 4 give 3.
        intent.putExtra(MAX_LINES, ((resultPath.size() + 1) / 2) + 1);
        ProxyManager.getInstance().startPluginActivity(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, whether focus is gained or lost. It expects the extras that
        // launch puts in, since the bundle and parameter string are used without checks.
        Bundle _bundle = that.getIntent().getExtras();
        String _parameters = _bundle.getString(PARAMETERS);
        int _maxLines = _bundle.getInt(MAX_LINES);
        BlackLog.showLogE(logTag, "onWindowFocusChanged -> \n" + _parameters);
        SnackbarHelper.show(this,_parameters.toString(),_maxLines,2);
    }
}
