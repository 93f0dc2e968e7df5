// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): AppEventsLogger. Events are kept in memory until the context stops.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<Bundle> pending = new ArrayList<>();

    public static void activateApp(Application application) {
        FacebookSdk.sdkInitialize(application);
    }

    public static void activateApp(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    public static AppEventsLogger newLogger(Context context) {
        FacebookSdk.sdkInitialize(context);
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Bundle event = parameters != null ? new Bundle(parameters) : new Bundle();
        event.putString("_eventName", eventName);
        event.putDouble("_valueToSum", valueToSum);
        synchronized (pending) {
            pending.add(event);
        }
    }

    /** Flushes the events logged so far; with no events service here they are dropped. */
    public static void onContextStop() {
        synchronized (pending) {
            pending.clear();
        }
    }
}
