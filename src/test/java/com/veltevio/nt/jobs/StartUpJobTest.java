package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.R;
import com.welnemex.sdk.component.SplashActivity;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseMessagingService;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.AppLaunchDataInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.VersionInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** Start-up checks, permissions, local notification, push messages and launch data. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Program.backend();
    }

    private static ISDK.Callback<String> into(AtomicReference<String> result) {
        return new ISDK.Callback<String>() {
            public void onSuccess(String s) { result.set("success " + s); }
            public void onCancel() { result.set("cancel"); }
            public void onError(ErrorInfo e) { result.set("error " + e.getState()); }
        };
    }

    @Test
    public void withNoUpdateTheProgramGoesOnWithTheInitConfig() throws Exception {
        GameActivity game = Program.startLoggedIn();
        assertEquals(backend.getBaseUrl() + "index.php?ct=index&ac=terms", LaunchState.userTermUrl);
        assertTrue(LaunchState.cdnResourcesRequestControl);
        assertEquals(9201, SDK.getInstance().getVersionCode());
        // The page's channel code answers the channel the example config names.
        WebView page = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        game.post(105, null);
        assertTrue(Program.waitFor(() -> "onNative('channel', 'success', \"google\")".equals(shadowOf(page).getLastEvaluatedJavascript()), 5));
        SDK.getInstance().setDebug(true);
        try {
            SDK.getInstance().getAppLaunchDataInfo(game);
            assertEquals("Test: ISDK.Interface -> getAppLaunchDataInfo is called", ShadowToast.getTextOfLatestToast());
        } finally {
            SDK.getInstance().setDebug(false);
        }
    }

    /** The target lies between the app's version (1009) and the SDK's (9201): the client's own comparison gates login. */
    @Test
    public void aPushedForcedUpdateStopsLoginAtThePrompt() {
        GameActivity game = Program.startGame();
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("state", 3);
        update.put("target_version", "5000");
        update.put("force_update_note", "Please update to play on");
        Object noUpdate = backend.setData("update", update);
        try {
            Bundle push = new Bundle();
            push.putString("event_type", "StartHotFixDown");
            Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
            assertTrue(Program.waitFor(() -> VersionInfo.ForceUpdateVersionInfo.getIsForce(), 10));
            AtomicReference<String> result = new AtomicReference<>();
            SDK.getInstance().quickLogin(game, "account", into(result));
            Program.waitFor(() -> false, 2);
            assertEquals("Please update to play on",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.layout_tips_content_tv)).getText().toString());
            assertNull(result.get());
        } finally {
            backend.setData("update", noUpdate);
            VersionInfo.ForceUpdateVersionInfo.setForceUpdateVersionInfo(null, null, null, false, false, null); // statics outlive a test
        }
    }

    @Test
    public void grantedPermissionsSucceed() {
        GameActivity game = Program.startGame();
        AtomicReference<String> result = new AtomicReference<>();
        SDK.getInstance().requestPermissions(game, 10001, CAMERA, "To take photos", false, into(result));
        assertEquals(10001, shadowOf(game).getLastRequestedPermission().requestCode);
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        game.onRequestPermissionsResult(10001, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("success ", result.get());
    }

    @Test
    public void badArgumentsToRequestPermissionsGiveInvalidParameters() {
        GameActivity game = Program.startGame();
        AtomicReference<String> result = new AtomicReference<>();
        SDK.getInstance().requestPermissions(game, 100, CAMERA, "To take photos", false, into(result));
        assertEquals("error -1013", result.get());
        result.set(null);
        SDK.getInstance().requestPermissions(game, 10001, null, "To take photos", false, into(result));
        assertEquals("error -1013", result.get());
    }

    @Test
    public void aRefusedPermissionCancels() {
        GameActivity game = Program.startGame();
        AtomicReference<String> result = new AtomicReference<>();
        SDK.getInstance().requestPermissions(game, 10002, CAMERA, "To take photos", false, into(result));
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        game.onRequestPermissionsResult(10002, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.layout_tips_negative_btn)).performClick();
        assertEquals("cancel", result.get());
    }

    @Test
    public void aLocalNotificationIsPostedAndOpensTheSplash() {
        GameActivity game = Program.startGame();
        assertTrue(SDK.getInstance().sendLocalNotification(game, R.drawable.vsdk_floatview_logo, "Energy full", "Come back and play"));
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Energy full Come back and play", posted.extras.getString(Notification.EXTRA_TITLE) + " "
                + posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNewPushTokenIsSentToTheBackend() {
        Program.startLoggedIn();
        Program.waitFor(() -> false, 1);
        int sent = backend.received("push.token").size();
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken(token);
        assertTrue(Program.waitFor(() -> backend.received("push.token").size() == sent + 1, 10));
        assertEquals(token, backend.received("push.token").get(sent).get("push_token"));
    }

    /** A tapped JumpWindow push opens the launcher with its data as extras. */
    @Test
    public void aJumpWindowPushInTheLaunchIntentGivesLaunchData() {
        Intent tapped = new Intent(Intent.ACTION_MAIN).putExtra("event_type", "JumpWindow")
                .putExtra("jump_loading_desc", "Opening the shop").putExtra("jump_type", "InGameWindow")
                .putExtra("jump_value", "shop").putExtra("jump_details", "{\"tab\":2}");
        assertEquals("Opening the shop InGameWindow shop {\"tab\":2}", launchData(tapped));
    }

    /** A Firebase Dynamic Link that opens the app carries its JumpWindow data through the splash to the game screen. */
    @Test
    public void aDynamicLinkInTheLaunchIntentGivesLaunchData() {
        String vsdkData = Base64.encodeToString(("{\"event_type\":\"JumpWindow\",\"jump_loading_desc\":\"Opening the event\","
                + "\"jump_type\":\"GuideNotice\",\"jump_value\":\"event7\",\"jump_details\":\"{}\"}").getBytes(), Base64.NO_WRAP);
        String deepLink = "https://game.example.com/open?al_applink_data=" + Uri.encode("{\"extras\":{\"vsdk_data\":\"" + vsdkData + "\"}}");
        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game1001.page.link/?link=" + Uri.encode(deepLink)));
        assertEquals("Opening the event GuideNotice event7 {}", launchData(opened));
    }

    /** Taps on the splash while it waits each ask for the permissions again; the game screen still opens once. */
    @Test
    public void tapsOnTheSplashOpenTheGameScreenOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 2; i++) {
            splash.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** Launches the splash with the intent, follows it to the game screen and gives the SDK's launch data there. */
    private static String launchData(Intent launch) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppLaunchDataInfo info = SDK.getInstance().getAppLaunchDataInfo(game);
        assertNotNull(info);
        return info.getJumpLoadingDesc() + " " + info.getJumpType() + " " + info.getJumpValue() + " " + info.getJumpDetails();
    }
}
