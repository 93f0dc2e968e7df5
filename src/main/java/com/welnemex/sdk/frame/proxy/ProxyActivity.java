package com.welnemex.sdk.frame.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

/**
 * The declared host of plugin activities: it creates the plugin named in its BIntent, makes itself
 * the plugin's {@code that}, and forwards its lifecycle to it.
 */
public class ProxyActivity extends Activity {

    private static final String TAG = "ProxyActivity";

    private BasePluginActivity plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String className = getIntent().getStringExtra(BIntent.EXTRA_PLUGIN_CLASS);
        try {
            plugin = (BasePluginActivity) Class.forName(className).newInstance();
            plugin.attachProxy(this);
            plugin.setTheme(0);
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "create plugin " + className + " failed " + e);
        }
        super.onCreate(savedInstanceState);
        if (plugin == null) {
            finish();
            return;
        }
        plugin.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (plugin != null) plugin.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (plugin != null) plugin.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (plugin != null) plugin.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (plugin != null) plugin.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (plugin != null) plugin.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (plugin != null) plugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (plugin != null) plugin.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (plugin != null) plugin.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (plugin != null) plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return plugin != null ? plugin.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return plugin != null ? plugin.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    boolean superOnKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
