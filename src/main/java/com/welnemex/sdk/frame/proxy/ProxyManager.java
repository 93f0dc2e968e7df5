package com.welnemex.sdk.frame.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.component.BasicAcivity;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

/**
 * Starts plugin activities in the declared host BasicAcivity and plugin services in ProxyService.
 */
public class ProxyManager {

    private static final String TAG = "ProxyManager";

    private static ProxyManager instance;

    public static synchronized ProxyManager getInstance() {
        if (instance == null) {
            instance = new ProxyManager();
        }
        return instance;
    }

    public void startPluginActivity(Activity activity, BIntent intent) {
        intent.setClass(activity, BasicAcivity.class);
        activity.startActivity(intent);
    }

    public void startPluginService(Context context, BIntent intent) {
        intent.setClass(context, ProxyService.class);
        context.startService(intent);
    }

    public boolean bindPluginService(Context context, BIntent intent, ServiceConnection connection, int flags) {
        intent.setClass(context, ProxyService.class);
        intent.addCategory(intent.getPluginClassName());
        return context.bindService(intent, connection, flags);
    }

    public void unBindPluginService(Activity activity, BIntent intent, ServiceConnection connection) {
        try {
            activity.unbindService(connection);
        } catch (IllegalArgumentException e) {
            BlackLog.showLogW(TAG, "unBindPluginService " + intent.getPluginClassName() + " not bound");
        }
    }

    public void stopPluginService(Activity activity, BIntent intent) {
        intent.setClass(activity, ProxyService.class);
        activity.stopService(intent);
    }
}
