package com.veltevio.nt;

import android.content.Context;

import com.black.tools.runtime.ProcessUtils;
import com.welnemex.sdk.frame.IApplication;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.unlockgame.UnlockGameConfig;

/**
 * The game's Application: the SDK config is built before IApplication reads it in
 * attachBaseContext, and the SDK instance is created in onCreate.
 */
public class GameApplication extends IApplication {

    /**
     * Setting that points the config's hosts at another server, e.g. the backend stand-in on this
     * machine: -Dsdk.backend.url=http://127.0.0.1:PORT/ (the hosts in UnlockGameConfig stay).
     */
    public static final String BACKEND_URL_PROPERTY = "sdk.backend.url";

    @Override
    protected void attachBaseContext(Context base) {
        new UnlockGameConfig();
        String backend = System.getProperty(BACKEND_URL_PROPERTY);
        if (backend != null && !backend.isEmpty()) {
            new BackendHosts(backend);
        }
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (ProcessUtils.isMainProcess(this)) {
            SDK.getInstance().applicationOnCreate(this);
        }
    }

    private static class BackendHosts extends IConfig {
        BackendHosts(String url) {
            setApiHost(url);
            setGamHost(url);
            setBulletinHost(url);
            setFeedbackHost(url);
            setCdnLogHost(url);
            addSdkDoMainList(android.net.Uri.parse(url).getHost());
        }
    }
}
