package com.welnemex.sdk.frame.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plugin service run inside the declared ProxyService host; {@code that} is the host.
 */
public abstract class BasePluginService {

    protected Service that;

    void attachProxy(Service proxy) {
        that = proxy;
    }

    public void onCreate() {
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    public abstract IBinder onBind(Intent intent);

    public void onDestroy() {
    }
}
