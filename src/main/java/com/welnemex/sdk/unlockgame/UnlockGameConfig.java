/*
 * Supplies one concrete IConfig by calling its inherited setters in the constructor. These fix the
 * config name, the API and service hosts, the local file names, the allowed domains and the name
 * under which a web JavaScript interface is exposed.
 */
package com.welnemex.sdk.unlockgame;

import com.welnemex.sdk.frame.IConfig;

public class UnlockGameConfig extends IConfig {

    public UnlockGameConfig() {
        /** config **/
        setSdkConfigName("examplevendor-sdkconfig");
        setApiHost("https://api.examplevendor.example/");
        setLocaldataProtectionKey("YOUR_LOCALDATA_PROTECTION_KEY");
        setExternalStorageDirectory("examplevendor");
        setSdkDirectoryName("com.examplevendor.sdk");
        setSdkGuestOpenIdFileName("examplevendor_sdk_guest_openid");
        setSdkAccountInfoFileName("examplevendor_sdk_accountinfo");
        setSdkGoogleOrderFileName("examplevendor_sdk_googleorder");
        setSdkLogFileName("examplevendor_sdk_log");
        // Registers three domain names in one call; they are bare host names, unlike the full URLs
        // given to the host setters.
        addSdkDoMainList("api.vendorportal.example","api.examplevendor.example","www.vendorportal.example");
        setSdkWebJSInterfaceExposeName("vsdk");
        setCdnLogHost("https://cdnlog.examplevendor.example/");
        setGamHost("https://assistant.examplevendor.example/");
        setFeedbackHost("https://feedback.examplevendor.example/");
        setBulletinHost("https://assistant.examplevendor.example/");
    }
}
