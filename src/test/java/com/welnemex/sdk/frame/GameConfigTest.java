package com.welnemex.sdk.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.unlockgame.UnlockGameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

    @Test
    public void metaDataWinsOverTheAssetsJsonWhenNonEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("SDK_GAME_ID", "_2002");
        metaData.putString("SDK_APP_ID", "__3003");
        metaData.putInt("UNITYADS_GAMEID", 4004);
        metaData.putString("SDK_GAME_CLIENT_SECRET", "");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        GameConfig.initData(app);

        assertEquals("2002", GameConfig.getGameId());
        assertEquals("_3003", GameConfig.getAppId());
        assertEquals("4004", GameConfig.getUnityAdsGameId());
        assertEquals("game1001secret", GameConfig.getGameClientSecret());
        assertEquals("naver-id-1001", GameConfig.getNaverClientId());
        assertTrue(GameConfig.getGoogleCommendControl());
        assertFalse(GameConfig.getModuleMultidexControl());
    }

    @Test
    public void domainListKeepsEachHostOnceAcrossConfigs() {
        // The application built one already; a second adds no duplicates.
        new UnlockGameConfig();
        List<String> domains = IConfig.getSdkDoMainList();
        for (String host : Arrays.asList("api.vendorportal.example", "api.examplevendor.example", "www.vendorportal.example")) {
            assertEquals(host, 1, Collections.frequency(domains, host));
        }
        assertFalse(domains.contains(""));
    }
}
