package com.welnemex.sdk.core.control;

import android.app.Application;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.SoleIdInfo;

/**
 * Start-up work of the core, run once from Application.onCreate: the channel and area-code
 * settings, the device id, and the first requests (install marker, server switches, event tokens,
 * crash bulletin, exit banner, guest state).
 */
public class AppInitControl {

    public static void init(Application app) {
        BlackLog.showLogD("AppInitControl.init");
        if (!TextUtils.isEmpty(GameConfig.getMarketChannelControl())) {
            LaunchState.channelName = GameConfig.getMarketChannelControl();
        }
        // A comma-separated list of country codes, e.g. "KR,JP,US".
        String areaCodes = GameConfig.getPhoneCodeAreaControl();
        if (!TextUtils.isEmpty(areaCodes)) {
            LaunchState.countryAreaCodeArray = areaCodes.replace(" ", "").split(",");
        }
        SoleIdInfo.init(app);
        LogReportControl.initDevice(app);
        LoginControl.fetchLoginTypeSwitches(app);
        EventControl.fetchEventToken(app);
        BulletinControl.fetchBulletinCrashConfig(app);
        FloatBallControl.requestFloatBallConfig(app);
        ExitGameControl.loadExitResources(app);
        GuestUidControl.updateAppGuestState(app);
    }
}
