package com.welnemex.sdk.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnemex.sdk.frame.proxy.BasePluginActivity;

/**
 * Shows a text as a floating bar at the bottom of a plugin activity's window, then closes the
 * activity after the given number of seconds.
 */
public class SnackbarHelper {

    public static void show(BasePluginActivity plugin, String text, int maxLines, int seconds) {
        final Activity activity = plugin.that;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setMaxLines(Math.max(1, maxLines));
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(0xDD323232);
        tv.setPadding(pad, pad, pad, pad);

        FrameLayout root = new FrameLayout(activity);
        root.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        activity.setContentView(root);

        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, seconds * 1000L);
    }
}
