package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** Role and server reports, the VIP flag and CDN reports, as the game sends them. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Program.backend();
    }

    /** The game screen's invokeLog (code 230) for each report; the callback's answer lands in the page. */
    private static String invokeLog(GameActivity game, String event) throws Exception {
        WebView page = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        String before = shadowOf(page).getLastEvaluatedJavascript();
        game.post(230, new JSONObject().put("event", event).put("userId", "u1").put("roleId", "r7")
                .put("roleName", "Hero").put("serverId", "s3").put("serverName", "Asia").put("roleLevel", 5).toString());
        Program.waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != before, 10);
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private static Map<String, String> last(String route) {
        List<Map<String, String>> got = backend.received(route);
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }

    @Test
    public void eachReportReachesTheServerWithTheRoleFieldsAndTheVipFlagFollowsIt() throws Exception {
        GameActivity game = Program.startLoggedIn();
        Object vipOrders = backend.setData("vip_paid_orders", 0);
        try {
            String userId = UserInfoManager.getInstance().getUserName();
            assertEquals("onNative('serverEnter', 'success', \"\")", invokeLog(game, "serverEnter"));
            assertEquals("s3", last("user.select").get("server_id"));
            String[][] reports = {{"roleCreate", "user.create"}, {"roleEnter", "user.enter"}, {"roleLevelUp", "user.levelup"},
                    {"roleCompleteNewbie", "user.completenewbie"}, {"roleJoinGameGuild", "user.joingameguild"},
                    {"roleCompleteAllDailyTask", "user.completealldaily"}, {"roleQuit", "user.quit"}};
            for (String[] report : reports) {
                assertEquals("onNative('" + report[0] + "', 'success', \"\")", invokeLog(game, report[0]));
                Map<String, String> wire = last(report[1]);
                assertEquals(userId, wire.get("user_id"));
                assertEquals("u1 s3 Asia r7 Hero 5", wire.get("game_name") + " " + wire.get("server_id") + " "
                        + wire.get("server_name") + " " + wire.get("role_id") + " " + wire.get("role_name") + " " + wire.get("role_level"));
                if (report[0].equals("roleEnter")) {
                    assertTrue(Program.waitFor(() -> SDK.getInstance().getCurrentRoleVipLevelCompliance(), 10));
                    assertTrue(Program.waitFor(() -> last("useronline.android_online") != null, 10));
                    assertEquals("r7", last("useronline.android_online").get("role_id"));
                }
            }
            assertTrue(!SDK.getInstance().getCurrentRoleVipLevelCompliance());
        } finally {
            backend.setData("vip_paid_orders", vipOrders);
        }
    }

    /** IpAddressInfo's check runs on the looper's clock, but measures the wait in real time. */
    @Test
    public void aCdnUrlStillPendingAfter30sOrFailedIsReported() throws Exception {
        GameActivity game = Program.startGame();
        int reported = backend.received("cdn.report").size();
        SDK.getInstance().cdnResourcesRequestFlowLaunch(game, "https://cdn.example/slow.png");
        SDK.getInstance().cdnResourcesRequestFlowLaunch(game, "https://cdn.example/done.png");
        SDK.getInstance().cdnResourcesRequestFlowComplete(game, "https://cdn.example/done.png");
        SDK.getInstance().cdnResourcesRequestFlowError(game, "https://cdn.example/bad.png", "HTTP 404");
        assertTrue(Program.waitFor(() -> backend.received("cdn.report").size() == reported + 1, 10));
        assertEquals("https://cdn.example/bad.png HTTP 404", last("cdn.report").get("url") + " " + last("cdn.report").get("ext_data"));
        Program.waitFor(() -> false, 31);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        assertTrue(Program.waitFor(() -> backend.received("cdn.report").size() == reported + 2, 10));
        JSONArray urls = new JSONArray(last("cdn.report").get("urls"));
        assertEquals("1 https://cdn.example/slow.png", urls.length() + " " + urls.getString(0));
    }

    @Test
    public void notLoggedInCancelsAndSendsNothing() throws Exception {
        GameActivity game = Program.startGame();
        UserInfoManager.getInstance().clearUserInfo(); // no one has logged in (statics outlive a test)
        int sent = backend.received("user.levelup").size();
        assertEquals("onNative('roleLevelUp', 'cancel', '')", invokeLog(game, "roleLevelUp"));
        Program.waitFor(() -> false, 1);
        assertEquals(sent, backend.received("user.levelup").size());
    }

    @Test
    public void aReportLostInTransitIsStoredAndResentAtTheNextLogin() throws Exception {
        GameActivity game = Program.startLoggedIn();
        int sent = backend.received("user.levelup").size();
        backend.setDown(true);
        try {
            assertTrue(invokeLog(game, "roleLevelUp").startsWith("onNative('roleLevelUp', 'error', \"-1019 "));
        } finally {
            backend.setDown(false);
        }
        assertEquals(sent, backend.received("user.levelup").size());
        Program.startLoggedIn();
        assertTrue(Program.waitFor(() -> backend.received("user.levelup").size() == sent + 1, 10));
        assertEquals("1 r7", last("user.levelup").get("resend") + " " + last("user.levelup").get("role_id"));
    }
}
