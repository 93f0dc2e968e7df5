package com.welnemex.sdk.frame.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welnemex.sdk.frame.SDK;

/**
 * A plugin screen. It runs either as a declared Activity (that == this) or inside a ProxyActivity
 * host, which sets {@code that} to itself and forwards its lifecycle here. Plugin code makes every
 * Activity call on {@code that}.
 */
public class BasePluginActivity extends Activity {

    public Activity that = this;

    protected SDK iSDK = SDK.getInstance();

    private boolean isHosted() {
        return that != this;
    }

    void attachProxy(ProxyActivity proxy) {
        that = proxy;
    }

    @Override
    public void setTheme(int resid) {
        if (!isHosted()) {
            super.setTheme(resid);
        } else if (resid != 0) {
            that.setTheme(resid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!isHosted()) super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (!isHosted()) super.onStart();
    }

    @Override
    public void onResume() {
        if (!isHosted()) super.onResume();
    }

    @Override
    public void onPause() {
        if (!isHosted()) super.onPause();
    }

    @Override
    public void onStop() {
        if (!isHosted()) super.onStop();
    }

    @Override
    public void onDestroy() {
        if (!isHosted()) super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isHosted()) super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!isHosted()) super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return isHosted() ? ((ProxyActivity) that).superDispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!isHosted()) super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return isHosted() ? ((ProxyActivity) that).superOnKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    /**
     * Hands the system's permission result to the SDK, which completes the pending request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        iSDK.onRequestPermissionsResult(that, requestCode, permissions, grantResults);
    }
}
