package com.welnemex.sdk.frame.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

import java.util.HashMap;
import java.util.Map;

/**
 * The declared host of plugin services: it creates each plugin named in a BIntent once and
 * forwards the service lifecycle to it.
 */
public class ProxyService extends Service {

    private static final String TAG = "ProxyService";

    private final Map<String, BasePluginService> plugins = new HashMap<>();

    private BasePluginService getPlugin(Intent intent) {
        String className = intent == null ? null : intent.getStringExtra(BIntent.EXTRA_PLUGIN_CLASS);
        if (className == null) {
            return null;
        }
        BasePluginService plugin = plugins.get(className);
        if (plugin == null) {
            try {
                plugin = (BasePluginService) Class.forName(className).newInstance();
            } catch (Exception e) {
                BlackLog.showLogE(TAG, "create plugin " + className + " failed " + e);
                return null;
            }
            plugin.attachProxy(this);
            plugins.put(className, plugin);
            plugin.onCreate();
        }
        return plugin;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BasePluginService plugin = getPlugin(intent);
        return plugin != null ? plugin.onStartCommand(intent, flags, startId) : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        BasePluginService plugin = getPlugin(intent);
        return plugin != null ? plugin.onBind(intent) : null;
    }

    @Override
    public void onDestroy() {
        for (BasePluginService plugin : plugins.values()) {
            plugin.onDestroy();
        }
        plugins.clear();
        super.onDestroy();
    }
}
