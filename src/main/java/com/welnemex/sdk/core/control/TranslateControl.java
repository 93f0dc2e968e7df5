/*
 * Loads the translation service settings from the server and offers a text translation call
 * through MicrosoftTranslator. init stores a listener in a static field and starts
 * fetchTranslateApiInfo. The fetch writes the API URL and subscription key into LaunchState and
 * reports availability to that listener; a failed response, a cancel and an error all blank both
 * values and report false. translateText forwards to MicrosoftTranslator and turns an exception
 * thrown during that call into ERROR_TRANSLATE_FAILED.
 */
package com.welnemex.sdk.core.control;

import static com.welnemex.sdk.core.common.ErrorCodes.ERROR_TRANSLATE_FAILED;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.core.api.Misc.TranslateConfigRequest;
import com.welnemex.sdk.core.api.Misc.TranslateConfigResponse;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.translate.microsoft.MicrosoftTranslator;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class TranslateControl {

    public static final String TAG = "TranslateControl";
    /**
     * Set only by init and kept across calls, so a later direct fetchTranslateApiInfo still
     * reports to the last listener given.
     */
    private static ISDK.InitListener initListener;

    public static void init(Context context, ISDK.InitListener listener) {
        BlackLog.showLogD(TAG, "TranslateControl.init() start do");
        // A null listener stops init before any fetch, so nothing is loaded in that case.
        if (listener == null) {
            CustomLog.showLogE(TAG, "InitListener parameter is abnormal/NULL");
            return;
        }
        initListener = listener;

        fetchTranslateApiInfo(context);
    }

    public static void translateText(Context context, String[] textArr, String lang, final ISDK.Callback<String[]> callback) {
        BlackLog.showLogD(TAG, "TranslateControl.translateText() start do");
        try {
            // Only exceptions thrown synchronously by translate reach the catch; results and later
            // failures come through the callback itself.
            MicrosoftTranslator.translate(textArr, lang, callback);
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogE(TAG, "translateText Error -> " + e.toString());
            callback.onError(ERROR_TRANSLATE_FAILED);
        }
    }

    public static void fetchTranslateApiInfo(Context context) {
        BlackLog.showLogD(TAG, "TranslateControl.getTranslateApiInfo() start do");
        TranslateConfigRequest translateConfigRequest = new TranslateConfigRequest(context);
        RequestControl.getInstance().request(translateConfigRequest, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String results) {
                TranslateConfigResponse response = new TranslateConfigResponse(results);
                boolean success = response.isSuccess();
                if (success) {
                    LaunchState.translateApiUrl = response.getApiUrl();
                    LaunchState.translateSubscriptionKey = response.getSubscriptionKey();
                    CustomLog.showLogI(TAG, "Translate Init Success , onAvailable = true");
                } else {
                    LaunchState.translateApiUrl = "";
                    LaunchState.translateSubscriptionKey = "";

                    BlackLog.showLogI(TAG, "TranslateApiInfo -> ApiUrl:" + LaunchState.translateApiUrl + " SubscriptionKey:" + LaunchState.translateSubscriptionKey);
                    CustomLog.showLogE(TAG, "Translate Init Fail , onAvailable = false");
                }
                // Null when fetchTranslateApiInfo is called without init ever having stored a
                // listener.
                if (initListener != null) {
                    initListener.onAvailable(success);
                }
            }

            @Override
            public void onCancel() {
                unavailable("Cancel");
            }

            @Override
            public void onError(ErrorInfo error) {
                unavailable("Error");
            }

            // Shared by cancel and error, so both leave LaunchState in the same blank state as a
            // failed response.
            private void unavailable(String reason) {
                LaunchState.translateApiUrl = "";
                LaunchState.translateSubscriptionKey = "";
                CustomLog.showLogE(TAG, "Translate Init " + reason + " , onAvailable = false");
                if (initListener != null) {
                    initListener.onAvailable(false);
                }
            }
        });
    }
}
