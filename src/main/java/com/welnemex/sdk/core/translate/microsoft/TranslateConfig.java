/*
 * String constants naming the subscription key and API URL settings.
 */
package com.welnemex.sdk.core.translate.microsoft;

public interface TranslateConfig {
    String SubscriptionKey = "subscription_key";
    String TranslateApiUrl = "translate_api_url";
}
