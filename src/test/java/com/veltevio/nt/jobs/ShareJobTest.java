package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.session.GamInfoManager;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Sharing, the invite link and the events dialog, from the game screen and its SDK. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    private final SDK sdk = SDK.getInstance();

    @BeforeClass
    public static void startBackend() throws Exception {
        Program.backend();
    }

    /** What reached the game's callback. */
    static class Result implements ISDK.Callback<String> {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onSuccess(String result) {
            seen.add("success:" + result);
        }

        @Override
        public void onCancel() {
            seen.add("cancel");
        }

        @Override
        public void onError(ErrorInfo error) {
            seen.add("error:" + error.getState());
        }

        String await() {
            assertTrue(Program.waitFor(() -> !seen.isEmpty(), 10));
            return seen.get(0);
        }
    }

    private static GameActivity loggedIn() {
        GameActivity game = Program.startLoggedIn();
        while (shadowOf(game.getApplication()).getNextStartedActivity() != null) {
            shadowOf(game).getNextStartedActivityForResult();
        }
        return game;
    }

    private static void install(GameActivity game, String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(game.getPackageManager()).installPackage(app);
    }

    /** Plays the next screen the job opened (a provider's stand-in, or the system chooser) and hands its result to the game. */
    private static Intent follow(GameActivity game, boolean userBacksOut) throws Exception {
        Program.waitFor(() -> false, 0);
        Intent next = shadowOf(game.getApplication()).getNextStartedActivity();
        assertNotNull("the job opened no screen", next);
        ShadowActivity.IntentForResult pending = shadowOf(game).peekNextStartedActivityForResult();
        boolean forResult = pending != null && pending.intent.filterEquals(next);
        if (forResult) {
            shadowOf(game).getNextStartedActivityForResult();
        }
        if (userBacksOut || next.getComponent() == null) {
            shadowOf(game).receiveResult(next, userBacksOut ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
            return next;
        }
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        if (forResult) {
            shadowOf(game).receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return next;
    }

    @Test
    public void sharesReachTheGameFromFacebookMessengerTwitterWechatAndTheChooser() throws Exception {
        GameActivity game = loggedIn();

        Result facebook = new Result();
        sdk.fbShareLink(game, ISDK.FBShareSceneType.FACEBOOK, "https://www.example.com/share?from=game", "game", facebook);
        follow(game, false);
        assertTrue(facebook.await(), facebook.await().matches("success:\\d+"));

        Result twitter = new Result();
        sdk.twComposeTweets(game, "Play with me", null, new String[]{"game"}, false, twitter);
        Intent composer = follow(game, false);
        if (composer.getComponent().getClassName().endsWith("OAuthActivity")) {
            composer = follow(game, false);   // signed in to Twitter first: no session kept yet
        }
        assertEquals("Play with me #game", composer.getStringExtra("EXTRA_TEXT"));
        assertTrue(twitter.await(), twitter.await().matches("success:\\d+"));

        Result photoTweet = new Result();
        sdk.twComposeTweets(game, "My hero", Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888), null, false, photoTweet);
        Uri image = follow(game, false).getParcelableExtra("EXTRA_IMAGE_URI");
        assertNotNull("the photo tweet has no image", image);
        Bitmap sent = BitmapFactory.decodeStream(game.getContentResolver().openInputStream(image));
        assertEquals("12x7", sent.getWidth() + "x" + sent.getHeight());
        assertTrue(photoTweet.await(), photoTweet.await().matches("success:\\d+"));

        // WechatApi keeps the first IWXAPI of the process; on a new start it is made with this run's application.
        Field wxApi = WechatApi.class.getDeclaredField("wxApi");
        wxApi.setAccessible(true);
        wxApi.set(WechatApi.getInstance(), null);
        WechatApi.getInstance().init(game.getApplication());
        Result wechat = new Result();
        sdk.wxShareText(game, 0, "Play with me", wechat);
        follow(game, false);   // WeChat answers through the app's WXEntryActivity
        assertTrue(wechat.await(), wechat.await().matches("success:text\\d+"));

        File preview = new File(game.getCacheDir(), "preview.png");
        try (FileOutputStream out = new FileOutputStream(preview)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        install(game, "com.facebook.orca");
        Result messenger = new Result();
        sdk.shareLinkDialogPopUp(game, "Play with me", preview, "https://www.example.com/share", "Join me", "", "game", messenger);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("" + R.string.vsdk_share_type_messenger_friends).performClick();
        follow(game, false);
        assertTrue(messenger.await(), messenger.await().matches("success:\\d+"));

        Result chooser = new Result();
        sdk.shareTextDialogPopUp(game, "Play with me", "game", chooser);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.getWindow().getDecorView().findViewWithTag("" + R.string.vsdk_share_type_more).performClick();
        follow(game, false);
        assertEquals("success:", chooser.await());
    }

    @Test
    public void userCancelReachesTheGame() throws Exception {
        GameActivity game = loggedIn();
        Result facebook = new Result();
        sdk.fbShareLink(game, ISDK.FBShareSceneType.FACEBOOK, "https://www.example.com/share", "", facebook);
        follow(game, true);
        assertEquals("cancel", facebook.await());
    }

    @Test
    public void nullPhotoIsRefused() {
        GameActivity game = loggedIn();
        install(game, "com.facebook.katana");
        Result facebook = new Result();
        sdk.fbSharePhoto(game, ISDK.FBShareSceneType.FACEBOOK, "game", Collections.singletonList(null), facebook);
        assertEquals("error:-5108", facebook.await());
    }

    @Test
    public void messengerWithoutUrlIsRefused() {
        GameActivity game = loggedIn();
        install(game, "com.facebook.orca");
        Result facebook = new Result();
        sdk.fbShareLink(game, ISDK.FBShareSceneType.MESSENGER, "", "", facebook);
        assertEquals("error:-5104", facebook.await());
    }

    @Test
    public void inviteLinkCarriesTheRolesFields() throws Exception {
        GameActivity game = loggedIn();
        String link = sdk.getGameInviteShareLink(game, "s1", "Server 1", "r1", "Hero", 12, "INV1");
        assertEquals(Program.backend().getBaseUrl() + "index.php?ct=game&ac=download&share_type=native&game_id=1001&user_id="
                + com.welnemex.sdk.core.session.UserInfoManager.getInstance().getUserName()
                + "&server_id=s1&role_id=r1&role_name=Hero&role_level=12&invite_code=INV1", link);
        // A name with a space, an ampersand and an equals sign comes back whole.
        link = sdk.getGameInviteShareLink(game, "s1", "Server 1", "r1", "Sir A&B=1", 12, "INV1");
        assertEquals("Sir A&B=1", android.net.Uri.parse(link).getQueryParameter("role_name"));
        assertEquals("12", android.net.Uri.parse(link).getQueryParameter("role_level"));
    }

    @Test
    public void inviteLinkWithAnEmptyFieldIsEmpty() {
        GameActivity game = loggedIn();
        assertEquals("", sdk.getGameInviteShareLink(game, "s1", "Server 1", "r1", "", 12, "INV1"));
    }

    @Test
    public void eventsDialogShowsTheServersTabsAndClaimsTheLikePrize() throws Exception {
        GameActivity game = loggedIn();
        game.post(230, "{\"event\":\"roleEnter\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"Server 1\",\"roleLevel\":12}");
        assertTrue(Program.waitFor(() -> !com.welnemex.sdk.core.session.GamInfoManager.getInstance().isTaskInfoEmpty(), 10));

        sdk.gamDialogPopUp(game);
        Dialog events = ShadowDialog.getLatestDialog();
        assertTrue(events.isShowing());
        View decor = events.getWindow().getDecorView();
        for (int tab : new int[]{R.id.layout_gam_head_like_ll, R.id.layout_gam_head_share_ll, R.id.layout_gam_head_invite_ll}) {
            assertEquals(View.VISIBLE, decor.findViewById(tab).getVisibility());
        }
        ListView list = decor.findViewById(R.id.layout_gam_content_lv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Like the fan page", ((TextView) row.findViewById(R.id.layout_gam_item_event_task_tv)).getText().toString());

        // Like: the fan page opens, the game goes to the background and comes back after the delay.
        decor.findViewById(R.id.layout_gam_like_ibtn).performClick();
        assertNotNull(shadowOf(game.getApplication()).getNextStartedActivity());
        sdk.onStop(game);
        Thread.sleep(5100);
        sdk.onWindowFocusChanged(game, true);
        Program.waitFor(() -> false, 1);

        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.layout_gam_item_event_state_btn).performClick();
        assertTrue(Program.waitFor(() -> game.getString(R.string.vsdk_gam_claim_successfully).equals(ShadowToast.getTextOfLatestToast()), 10));
    }

    /** A second user binds the first one's invite code in the events dialog and claims the invite prize. */
    @Test
    public void anInviteCodeBindsForASecondUserAndItsPrizeIsClaimed() throws Exception {
        GameActivity game = loggedIn();
        String roleEnter = "{\"event\":\"roleEnter\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"Server 1\",\"roleLevel\":12}";
        game.post(230, roleEnter);
        GamInfoManager gam = GamInfoManager.getInstance();
        assertTrue(Program.waitFor(() -> !gam.isTaskInfoEmpty(), 10));
        String friendsCode = gam.getGameCode();

        Result second = new Result();
        sdk.login(game, "facebook", second);
        follow(game, false);
        assertTrue(second.await(), second.await().startsWith("success:"));
        game.post(230, roleEnter);
        assertTrue(Program.waitFor(() -> !gam.isTaskInfoEmpty() && !friendsCode.equals(gam.getGameCode()), 10));

        sdk.gamDialogPopUp(game);
        View events = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        events.findViewById(R.id.layout_gam_head_invite_ll).performClick();
        events.findViewById(R.id.layout_gam_invite_code_tv).performClick();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) ask.findViewById(R.id.layout_gam_ask_invite_code_et)).setText(friendsCode);
        for (int toast : new int[]{R.string.vsdk_gam_bind_successfully, R.string.vsdk_gam_claim_successfully}) {
            ask.findViewById(R.id.layout_gam_ask_binding_btn).performClick();   // binds the code, then claims the prize
            assertTrue(ShadowToast.getTextOfLatestToast(), Program.waitFor(() -> game.getString(toast).equals(ShadowToast.getTextOfLatestToast()), 10));
        }
    }
}
