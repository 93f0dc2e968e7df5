// Stand-in for Firebase core (not rebuilt): the default Firebase app of this process.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final FirebaseOptions options;
    private boolean dataCollectionDefaultEnabled;
    private final List<FirebaseAppLifecycleListener> lifecycleListeners = new ArrayList<>();

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        List<FirebaseApp> apps = new ArrayList<>();
        if (defaultApp != null) {
            apps.add(defaultApp);
        }
        return apps;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (defaultApp != null) {
            throw new IllegalStateException("FirebaseApp name " + DEFAULT_APP_NAME + " already exists!");
        }
        if (options == null) {
            throw new NullPointerException("FirebaseOptions must not be null");
        }
        defaultApp = new FirebaseApp(context, options);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    /**
     * Removes the app and tells its lifecycle listeners.
     */
    public void delete() {
        synchronized (FirebaseApp.class) {
            if (defaultApp == this) {
                defaultApp = null;
            }
        }
        for (FirebaseAppLifecycleListener listener : lifecycleListeners) {
            listener.onDeleted(getName(), options);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setDataCollectionDefaultEnabled(boolean enabled) {
        dataCollectionDefaultEnabled = enabled;
    }

    public void addLifecycleEventListener(FirebaseAppLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public String getName() {
        return DEFAULT_APP_NAME;
    }

    public String getPersistenceKey() {
        return getName() + "+" + options.getApplicationId();
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "FirebaseApp{name=" + getName() + ", options=" + options + "}";
    }
}
