/*
 * Builds the list of raw file names to handle. Two web error pages are always included. A set of
 * bundled library archives and one loadable package are added only when the multidex module switch
 * in GameConfig is on. As with the meta-data list, the list lives in a static field that each
 * construction replaces and getList returns directly.
 */
package com.welnemex.sdk.sandbox;

import android.content.Context;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.load.LoadHelper;

import java.util.ArrayList;
import java.util.List;

public class RawFileList {
    private static List<RawFile> rawFileEntries;

    public RawFileList(Context context) {
        /** raw start **/
        /** raw assets web-error **/
        String errorEn = "error_en.html";
        String errorZh = "error_zh.html";
        rawFileEntries = new ArrayList<>();
        rawFileEntries.add(new RawFile(errorEn));
        rawFileEntries.add(new RawFile(errorZh));
        // When the switch is false, the constructor returns here, leaving only the two HTML pages
        // in the list.
        boolean moduleMultidexControl = GameConfig.getModuleMultidexControl();
        CustomLog.showLogW("RawFileList -> GameConfig.getModuleMultidexControl() " + moduleMultidexControl);
        if (!moduleMultidexControl) {
            return;
        }
        /** facebook sdk **/
        rawFileEntries.add(new RawFile("facebook_sdk_4_42_0.jar"));
        /** twitter sdk **/
        rawFileEntries.add(new RawFile("twitter_sdk_3_3_0.jar"));
        /** amazon sdk **/
        rawFileEntries.add(new RawFile("amazon_sdk_3_0_6.jar"));
        /** wechat sdk **/
        rawFileEntries.add(new RawFile("wechat_sdk_5_3_1.jar"));
        /** audience network sdk - ads **/
        rawFileEntries.add(new RawFile("audience_network_sdk_ads_5_3_1.jar"));
        /** google play services ads - ads **/
        rawFileEntries.add(new RawFile("play_services_sdk_ads_15_0.1.jar"));
        /** unity ads - ads **/
        rawFileEntries.add(new RawFile("unity_sdk_ads_3_1_0.jar"));
        /** vungle - ads **/
        rawFileEntries.add(new RawFile("vungle_sdk_ads_6_3_24.jar"));

        /** load apk **/
        rawFileEntries.add(new RawFile("sdk_" + LoadHelper.HACK_APK));
        /** raw end **/
    }

    /**
     * Returns the shared static list itself; it holds two entries or the full set, depending on
     * the switch read at the last construction.
     */
    public List<RawFile> getList() {
        return rawFileEntries;
    }

    public static class RawFile {
        String rawFileName;

        public RawFile(String rawFileName) {
            this.rawFileName = rawFileName;
        }
    }
}
