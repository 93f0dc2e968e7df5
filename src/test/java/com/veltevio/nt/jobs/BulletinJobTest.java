package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.core.control.PrefsStore;
import com.welnemex.sdk.core.session.BulletinManager;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BulletinJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Program.backend();
    }

    /** Logs in as the game does (code 200 opens the login dialog), as a guest: agree to the terms, tap "play now". */
    static String logIn(GameActivity game) throws ReflectiveOperationException {
        // Each test gets a new application (a new install), but statics stay: PrefsStore would keep the first test's preferences.
        Field prefs = PrefsStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        final String[] result = new String[1];
        SDK.getInstance().login(game, new ISDK.Callback<String>() {
            public void onSuccess(String token) { result[0] = token; }
            public void onCancel() { result[0] = "cancel"; }
            public void onError(ErrorInfo e) { result[0] = "error " + e.getState(); }
        });
        Program.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5);
        Dialog login = ShadowDialog.getLatestDialog();
        ServiceTermView terms = (ServiceTermView) find(login, "layout_login_term_tsv");
        if (!terms.isTermIvClicked()) {
            terms.getChildAt(0).performClick();
        }
        find(login, "layout_login_icon_playnow_iv").performClick();
        Program.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return result[0] != null;
        }, 15);
        assertTrue(String.valueOf(result[0]), result[0] != null && !result[0].startsWith("error") && !"cancel".equals(result[0]));
        return result[0];
    }

    static View find(Dialog dialog, String idName) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName()));
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static class Splash implements ISDK.SplashListener {
        final List<String> events = new ArrayList<>();
        public void onPopUp() { events.add("popUp"); }
        public void onRecoUp() { events.add("recoUp"); }
        public void onError(ErrorInfo e) { events.add("error " + e.getState()); }
    }

    @Test
    public void afterLoginTheBulletinsListTheirTitlesAndShowTheChosenPage() throws Exception {
        GameActivity game = Program.startGame();
        logIn(game);
        Program.waitFor(() -> false, 2);
        assertTrue(SDK.getInstance().bulletinDialogPopUp(game));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog bulletins = ShadowDialog.getLatestDialog();
        assertTrue(bulletins.isShowing());
        List<String> shown = texts(bulletins.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Welcome") && shown.contains("Update notes"));
        WebView page = (WebView) find(bulletins, "layout_bulletin_wv");
        assertEquals(Program.backend().getBaseUrl() + "?ct=notice&ac=detail&bulletin_id=1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void noBulletinsLoadedGivesFalse() {
        GameActivity game = Program.startGame();
        // A fresh process has none; an earlier test's login in this JVM loaded them.
        BulletinManager.getInstance().clearBulletinInfo();
        assertFalse(SDK.getInstance().bulletinDialogPopUp(game));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMaintenanceBulletinStopsLoginWith1023() throws Exception {
        Object maintenance = Program.backend().setData("maintenance", null);
        Map<String, Object> down = new HashMap<>((Map<String, Object>) maintenance);
        down.put("bulletin_state", 2);
        Program.backend().setData("maintenance", down);
        try {
            GameActivity game = Program.startGame();
            // The application's start fetched before this test turned maintenance on: run that start step again.
            com.welnemex.sdk.core.control.AppInitControl.init(game.getApplication());
            Program.waitFor(() -> false, 2);
            shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
            final ErrorInfo[] error = new ErrorInfo[1];
            SDK.getInstance().login(game, new ISDK.Callback<String>() {
                public void onSuccess(String token) { }
                public void onCancel() { }
                public void onError(ErrorInfo e) { error[0] = e; }
            });
            assertTrue(Program.waitFor(() -> error[0] != null, 5));
            assertEquals(-1023, error[0].getState());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Program.backend().setData("maintenance", maintenance);
        }
    }

    @Test
    public void aSplashPopsUpAndRecoversAfterTheTimeOrOnRecoUp() {
        GameActivity game = Program.startGame();
        View content = game.getWindow().getDecorView();
        Splash timed = new Splash();
        SDK.getInstance().splashPopUp(game, 1000, timed);
        assertEquals(View.GONE, ((ViewGroup) content).getChildAt(0).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(List.of("popUp", "recoUp"), timed.events);
        assertEquals(View.VISIBLE, ((ViewGroup) content).getChildAt(0).getVisibility());

        Splash held = new Splash();
        SDK.getInstance().splashPopUp(game, 0, "vsdk_logo_icon", held);
        SDK.getInstance().splashRecoUp(game);
        assertEquals(List.of("popUp", "recoUp"), held.events);
    }

    @Test
    public void aSplashWithoutAnActivityGives1013() {
        Program.startGame();
        Splash noActivity = new Splash();
        SDK.getInstance().splashPopUp(null, 1000, noActivity);
        assertEquals(List.of("error -1013"), noActivity.events);
    }
}
