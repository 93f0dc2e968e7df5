package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorePagesJobTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Program.backend();
    }

    /** A browser on the device: something that handles VIEW http(s) links. */
    private static void installBrowser(GameActivity game) {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataScheme("http");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private static String openedUrl(GameActivity game) {
        Intent next = shadowOf(game).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    @Test
    public void theOpenersSendTheirIntentsAndTheExitDialogAnswers() throws Exception {
        String server = Program.backend().getBaseUrl();
        GameActivity game = Program.startGame();
        installBrowser(game);
        SDK sdk = SDK.getInstance();
        assertTrue(sdk.openGooglePlayStore(game));
        assertEquals("https://play.google.com/store/apps/details?id=" + game.getPackageName(), openedUrl(game));
        sdk.openLinks(game, "https://www.example.com/news");
        assertEquals("https://www.example.com/news", openedUrl(game));
        assertTrue(sdk.openFacebookPage(game, "https://www.facebook.com/example"));
        assertEquals("https://www.facebook.com/example", openedUrl(game));
        assertTrue(sdk.openMoreGame(game));
        assertEquals("https://play.google.com/store/apps/developer?id=examplevendor", openedUrl(game));
        assertTrue(sdk.fbLikeFanPage(game));
        assertEquals("https://www.facebook.com/examplevendor", openedUrl(game));

        final List<String> terms = new ArrayList<>();
        sdk.userServiceTermPopUp(game, new ISDK.Callback<String>() {
            public void onSuccess(String s) { terms.add("success"); }
            public void onCancel() { terms.add("cancel"); }
            public void onError(ErrorInfo e) { terms.add("error"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Dialog page = ShadowDialog.getLatestDialog();
        String loaded = shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server + "index.php?ct=index&ac=terms") && loaded.contains("language=en_us"));
        page.dismiss();
        assertEquals(List.of("cancel"), terms);

        sdk.fiveStarPraiseDialogPopUp(game);
        shadowOf(Looper.getMainLooper()).idle();
        BulletinJobTest.find(ShadowDialog.getLatestDialog(), "layout_tips_positive_btn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals("https://play.google.com/store/ereview?docId=" + game.getPackageName(),
                shadowOf(findWebView(review.getWindow().getDecorView())).getLastLoadedUrl());
        review.dismiss();

        final List<String> exit = new ArrayList<>();
        sdk.exitGameDialogPopUp(game, new ISDK.ExitGameCallback() {
            public void onExitGame() { exit.add("exit"); }
            public void onReturnGame(boolean toSdk) { exit.add("return " + toSdk); }
            public void onCancel() { exit.add("cancel"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView banner = (ImageView) BulletinJobTest.find(dialog, "layout_exitgame_display_content_iv");
        assertNotNull(banner.getDrawable());
        assertTrue(banner.getDrawable() instanceof BitmapDrawable);
        BulletinJobTest.find(dialog, "layout_exitgame_return_game_tv").performClick();
        assertEquals(List.of("return true"), exit);

        game.onExitGameDialog();
        shadowOf(Looper.getMainLooper()).idle();
        BulletinJobTest.find(ShadowDialog.getLatestDialog(), "layout_exitgame_exit_game_tv").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void anEmptyUrlGivesFalse() {
        GameActivity game = Program.startGame();
        installBrowser(game);
        assertFalse(SDK.getInstance().openFacebookPage(game, ""));
    }

    @Test
    public void noAppForTheIntentGivesFalse() {
        GameActivity game = Program.startGame();
        shadowOf(game.getApplication()).checkActivities(true);
        assertFalse(SDK.getInstance().openGooglePlayStore(game));
        assertFalse(SDK.getInstance().openFacebookPage(game, "https://www.facebook.com/example"));
    }
}
