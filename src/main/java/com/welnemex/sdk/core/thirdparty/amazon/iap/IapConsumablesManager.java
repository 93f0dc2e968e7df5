package com.welnemex.sdk.core.thirdparty.amazon.iap;

import android.content.Context;

public class IapConsumablesManager {
    private static final String TAG = "IapConsumablesManager";
    private final Context context;

    /**
     * Constructor.
     *
     * @param context must not be null. Its application context is stored.
     */
    public IapConsumablesManager(Context context) {
        // The application context is kept rather than the given one, so the manager does not hold
        // an Activity alive.
        this.context = context.getApplicationContext();
    }
}
