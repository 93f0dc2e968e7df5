/*
 * Sends a batch of texts to the Microsoft Translator text API and hands the results to an ISDK
 * callback. translate checks the endpoint and subscription key held in LaunchState, plus the
 * target language, then starts a new thread that runs postTranslateRequest. That method posts the
 * texts as a JSON array, reads the reply and passes it to parseResponse, which writes each
 * translation back into the caller's array by position. Every callback after the checks fires on
 * that background thread, and any exception there ends in onError.
 */
package com.welnemex.sdk.core.translate.microsoft;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translates texts through the Microsoft Translator text API.
 */
public class MicrosoftTranslator {

    private static final String TAG = "MicrosoftTranslateHelper";
    /**
     * Joined with an ampersand, so the configured API URL is expected to carry a query string of
     * its own already.
     */
    private static final String TO_PARAM = "&to=";

    /**
     * Field name of each JSON object in the request body.
     */
    private interface RequestKeys {
        String TEXT_KEY = "Text";
    }

    /**
     * Field names of the service's JSON reply; parseResponse reads only translations, to and text.
     */
    private interface ResponseKeys {
        String TRANSLATIONS_KEY = "translations";
        String TO_KEY = "to";
        String TEXT_KEY = "text";
        String DETECTEDLANGUAGE_KEY = "detectedLanguage";
        String LANGUAGE_KEY = "language";
        String SCORE_KEY = "score";
    }

    /**
     * 批量翻译
     *
     * @param values               texts to translate
     * @param target_language_code ISO 639-1 language code to be translated to.
     */
    public static void translate(final String[] values, final String target_language_code, final ISDK.Callback<String[]> callback) {
        // Each failed check reports ERROR_TRANSLATE_FAILED with a suffix naming the missing value,
        // and returns before any thread or network work starts.
        String apiUrl = LaunchState.translateApiUrl;
        if (TextUtils.isEmpty(apiUrl)) {
            callback.onError(new ErrorInfo(ErrorCodes.ERROR_TRANSLATE_FAILED.getState(), ErrorCodes.ERROR_TRANSLATE_FAILED.getMsg()+" : ApiUrl Empty"));
            return;
        }
        if (TextUtils.isEmpty(LaunchState.translateSubscriptionKey)) {
            callback.onError(new ErrorInfo(ErrorCodes.ERROR_TRANSLATE_FAILED.getState(), ErrorCodes.ERROR_TRANSLATE_FAILED.getMsg()+" : Key Empty"));
            return;
        }
        if (TextUtils.isEmpty(target_language_code)) {
            callback.onError(new ErrorInfo(ErrorCodes.ERROR_TRANSLATE_FAILED.getState(), ErrorCodes.ERROR_TRANSLATE_FAILED.getMsg()+" : Target Language Empty"));
            return;
        }

        // For target "fr" the request goes to apiUrl + "&to=fr".
        final String url = apiUrl + TO_PARAM + target_language_code;
        // One new thread per call keeps the blocking network I/O off the caller's thread, so the
        // callback runs on this thread instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    postTranslateRequest(url, values, target_language_code, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null values array, a network failure, malformed JSON or a reply with more
                    // entries than texts all end here as a bare ERROR_TRANSLATE_FAILED.
                    callback.onError(ErrorCodes.ERROR_TRANSLATE_FAILED);
                }
            }
        }).start();
    }

    private static void postTranslateRequest(String url, String[] values, String target_language_code, ISDK.Callback<String[]> callback) throws Exception {

        // Builds one object per text in input order, e.g. {"a","b"} becomes
        // [{"Text":"a"},{"Text":"b"}]; parseResponse relies on that order to map results back.
        JSONArray array = new JSONArray();
        for (int i = 0, length = values.length; i < length; i++) {
            JSONObject object = new JSONObject();
            object.put(RequestKeys.TEXT_KEY, values[i]);
            array.put(object);
        }
        String requestString = array.toString();
        // Content-Length must be the UTF-8 byte count, which differs from requestString.length()
        // for any non-ASCII text.
        byte[] encodeRequestString = requestString.getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Content-Length", encodeRequestString.length + "");
        // The key is read from LaunchState again at send time; translate only checked that it was
        // non-empty.
        connection.setRequestProperty("Ocp-Apim-Subscription-Key", LaunchState.translateSubscriptionKey);
        connection.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.write(encodeRequestString, 0, encodeRequestString.length);
        wr.flush();
        wr.close();


        // Blocks until the reply headers arrive; only status 200 counts as success.
        int responseCode = connection.getResponseCode();

        BlackLog.showLogD("HttpURLConnection responseCode : " + responseCode);
        if (HttpURLConnection.HTTP_OK == responseCode) {// 连接成功
            StringBuilder response = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // Lines are joined without their separators, which does not change the meaning of the
            // JSON.
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
            in.close();

            if (connection != null) {
                connection.disconnect();
            }
            // parseResponse returns values itself, so onSuccess receives the caller's own array,
            // now holding the translations.
            String[] translatedStrings = parseResponse(values, target_language_code, response.toString());
            if (translatedStrings != null) {
                callback.onSuccess(translatedStrings);
            } else {
                callback.onError(new ErrorInfo(ErrorCodes.ERROR_TRANSLATE_FAILED.getState(), ErrorCodes.ERROR_TRANSLATE_FAILED.getMsg() + " : null"));
            }
        } else {
            if (connection != null) {
                connection.disconnect();
            }
            // Any status other than 200 ends here without reading the error body.
            callback.onError(new ErrorInfo(ErrorCodes.ERROR_TRANSLATE_FAILED.getState(), ErrorCodes.ERROR_TRANSLATE_FAILED.getMsg() + " : No HTTP_ERRER"));
        }
    }

    /**
     * The j-th reply entry fills values[j]; an empty reply returns values unchanged.
     */
    private static String[] parseResponse(String[] values, String target_language_code, String responseString) throws Exception {
        BlackLog.showLogD(TAG, "dealResponseString -> responseString : " + responseString);
        if (TextUtils.isEmpty(responseString))
            return values;

        JSONArray JSONArray = new JSONArray(responseString);
        int JSONArrayL = JSONArray.length();
        BlackLog.showLogI(TAG, "dealResponseString -> JSONArray.length() : " + JSONArrayL);


        for (int j = 0; j < JSONArrayL; j++) {
            // The cast and getJSONArray throw if an entry has another shape, which fails the whole
            // batch.
            JSONArray translationsJsonArray = ((JSONObject) JSONArray.get(j)).getJSONArray(ResponseKeys.TRANSLATIONS_KEY);
            int translationsJsonArrayLength = translationsJsonArray.length();
            for (int i = 0; i < translationsJsonArrayLength; i++) {
                JSONObject object = (JSONObject) translationsJsonArray.get(i);
                String target_language_code_ = object.getString(ResponseKeys.TO_KEY);
                String text = object.getString(ResponseKeys.TEXT_KEY);
                // Only a translation whose "to" equals the requested code replaces the text, e.g.
                // [{"to":"fr","text":"bonjour"}] for target "fr" sets values[j] = "bonjour", while
                // an empty text or another code keeps the original string.
                if (target_language_code_.equals(target_language_code)) {
                    if (!TextUtils.isEmpty(text) && values != null) {
                        // With more reply entries than texts, j runs past the array and the
                        // exception fails the whole request.
                        values[j] = text;
                    }
                }
            }
        }

        return values;
    }

    /**
     * Parses json as an array and re-serialises it in compact form; returns "" when it is not a
     * valid JSON array.
     */
    public static String normalizeJson(String json) {
        try {
            return new JSONArray(json).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
