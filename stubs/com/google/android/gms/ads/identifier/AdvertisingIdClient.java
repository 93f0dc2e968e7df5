// Stand-in for Google Play services advertising id (not rebuilt): one random id per device, kept in preferences, given only off the main thread and when Play services is usable.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        int status = new GoogleApiAvailabilityLight().isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SERVICE_MISSING) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesRepairableException(status, "Google Play services is not usable");
        }
        SharedPreferences sp = context.getSharedPreferences("gms_advertising_id", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).commit();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
