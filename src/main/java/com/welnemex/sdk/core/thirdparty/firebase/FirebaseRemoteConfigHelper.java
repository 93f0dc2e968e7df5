/*
 * Fetches Firebase Remote Config at start-up and turns enabled prediction flags into analytics
 * events. init applies a 60-second minimum fetch interval and empty defaults, then
 * fetchAndActivate runs asynchronously; when it succeeds, every active value is logged, and each
 * key starting with the prediction prefix whose value reads as true is reported through
 * FirebaseEventHelper with that key as the event name. A failed fetch is only logged.
 */
package com.welnemex.sdk.core.thirdparty.firebase;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfigHelper {
    public static final String TAG = "FirebaseRemoteConfigHelper";


    /**
     * Keys with this prefix act as on/off switches: for example a key SdkPredict_x set to true
     * logs an event named SdkPredict_x, while false logs nothing.
     */
    private static final String PREDICT_PREFIX = "SdkPredict_";


    public static void init(final Context mContext) {
        BlackLog.showLogD(TAG, "init called");
        final FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60) // 60 seconds.
                .build();
        instance.setConfigSettingsAsync(configSettings);

        Map<String, Object> defaults = new HashMap<>();
        // With an empty defaults map, only keys present in the fetched config are iterated below;
        // nothing is predefined locally.
        instance.setDefaults(defaults);

        instance.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            BlackLog.showLogD(TAG, "Config params updated: " + task.getResult());
                            BlackLog.showLogI(TAG, "Fetch and activate succeeded : " + instance.getInfo());

                            Map<String, FirebaseRemoteConfigValue> all = instance.getAll();
                            for (String key : all.keySet()) {
                                FirebaseRemoteConfigValue firebaseRemoteConfigValue = all.get(key);
                                if(firebaseRemoteConfigValue == null) {
                                    continue;
                                }
                                // asBoolean throws when the value is not a recognised boolean
                                // string; the catch lets the loop continue with the remaining keys
                                // instead of abandoning the whole callback.
                                try {
                                    BlackLog.showLogV(TAG, "FirebaseRemoteConfigValueMap -> " + key + " : " + firebaseRemoteConfigValue.asString());
                                    if (key.startsWith(PREDICT_PREFIX)) {
                                        if (firebaseRemoteConfigValue.asBoolean()) {
                                            FirebaseEventHelper.reportPredictEvent(mContext, key);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            BlackLog.showLogI(TAG, "Fetch failed");
                        }
                    }
                });
    }


}
