package com.welnemex.sdk.frame.proxy.internal;

import android.content.Context;
import android.content.Intent;

/**
 * An intent for a plugin activity or service: it carries the plugin's class name, and ProxyManager
 * points it at the declared host.
 */
public class BIntent extends Intent {

    public static final String EXTRA_PLUGIN_CLASS = "com.welnemex.sdk.frame.proxy.PLUGIN_CLASS";

    public BIntent(Context context, Class<?> pluginClass) {
        super();
        setPackage(context.getPackageName());
        putExtra(EXTRA_PLUGIN_CLASS, pluginClass.getName());
    }

    public String getPluginClassName() {
        return getStringExtra(EXTRA_PLUGIN_CLASS);
    }
}
