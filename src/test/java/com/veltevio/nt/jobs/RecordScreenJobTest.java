package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.core.component.service.RecordScreenPluginService;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.proxy.ProxyService;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordScreenJobTest {

    private static final String[] MEDIA = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @BeforeClass
    public static void startBackend() throws Exception {
        Program.backend();
    }

    private static class Recorder implements ISDK.RecordListener {
        final List<String> events = new ArrayList<>();
        public void onRecordStart() { events.add("start"); }
        public void onRecordPause() { events.add("pause"); }
        public void onRecordResume() { events.add("resume"); }
        public void onRecordStop(String path) { events.add("stop " + path); }
        public void onRecordError() { events.add("error"); }
    }

    /** Robolectric binds no service itself: the system's part, creating ProxyService and handing its binder to bindService. */
    private static void systemBindsProxyService(GameActivity game) {
        BIntent intent = new BIntent(game, RecordScreenPluginService.class);
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(game, ProxyService.class),
                Robolectric.buildService(ProxyService.class, intent).create().get().onBind(intent));
    }

    /** The system screen-capture prompt that the recorder's start asked for, or null. */
    private static ShadowActivity.IntentForResult captureRequest(GameActivity game) {
        ShadowActivity.IntentForResult capture;
        do {
            capture = shadowOf(game).getNextStartedActivityForResult();
        } while (capture != null && capture.requestCode != 1925);
        return capture;
    }

    @Test
    public void theGrantReachesTheRecordersStartAndItsEventIsPosted() throws Exception {
        GameActivity game = Program.startGame();
        BulletinJobTest.logIn(game);
        systemBindsProxyService(game);
        Recorder recorder = new Recorder();
        assertTrue(SDK.getInstance().recordScreenInit(game, recorder));
        shadowOf(game.getApplication()).grantPermissions(MEDIA);
        SDK.getInstance().recordScreenStart(game);
        Program.waitFor(() -> false, 1);
        shadowOf(game).receiveResult(captureRequest(game).intent, Activity.RESULT_OK, new Intent());
        // Robolectric has no MediaProjection: getMediaProjection gives null, so the recorder's start refuses it.
        backend.Backend server = Program.backend();
        assertTrue(Program.waitFor(() -> server.received("recordscreen.record_android_log").size() > 0, 5));
        Map<String, String> posted = server.received("recordscreen.record_android_log").get(0);
        assertEquals("recordscreen_start", posted.get("recordscreen_event"));
        assertEquals("0", posted.get("recordscreen_state"));
        assertEquals(List.of("error"), recorder.events);
    }

    @Test
    public void cameraAndMicrophoneAloneReachTheCaptureRequest() throws Exception {
        // Android 13 and later grant no storage permission: only camera and microphone are asked.
        GameActivity game = Program.startGame();
        BulletinJobTest.logIn(game);
        systemBindsProxyService(game);
        assertTrue(SDK.getInstance().recordScreenInit(game, new Recorder()));
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SDK.getInstance().recordScreenStart(game);
        Program.waitFor(() -> false, 1);
        assertNotNull(captureRequest(game));
    }

    @Test
    public void initWithoutLoginGivesFalse() {
        GameActivity game = Program.startGame();
        // A fresh process has no user; Robolectric keeps the SDK's static session between tests, so clear it.
        com.welnemex.sdk.core.session.UserInfoManager.getInstance().clearUserInfo();
        assertFalse(SDK.getInstance().recordScreenInit(game, new Recorder()));
    }

    @Test
    public void refusedPermissionGivesAnError() throws Exception {
        GameActivity game = Program.startGame();
        BulletinJobTest.logIn(game);
        systemBindsProxyService(game);
        Recorder recorder = new Recorder();
        assertTrue(SDK.getInstance().recordScreenInit(game, recorder));
        SDK.getInstance().recordScreenStart(game);
        Program.waitFor(() -> false, 1);
        // Refused once (not "don't ask again"): the SDK asks again in its own prompt, refused there too.
        for (String perm : MEDIA) {
            shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        game.onRequestPermissionsResult(7103, MEDIA, denied);
        Program.waitFor(() -> false, 1);
        BulletinJobTest.find(ShadowDialog.getLatestDialog(), "layout_tips_negative_btn").performClick();
        assertEquals(List.of("error"), recorder.events);
    }
}
