package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.R;
import com.welnemex.sdk.component.BasicAcivity;
import com.welnemex.sdk.core.component.activity.SnackbarPluginActivity;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.store.StoragePaths;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseMessagingService;
import com.welnemex.sdk.core.ui.dialog.TextPromptDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.ui.widget.FloatBallView;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.black.tools.algorithm.Encryption;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The float ball and its account-security page, customer service and feedback, from the game screen. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallJobTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Program.backend();
    }

    private static GameActivity startGame() {
        // The ball is one per process; drop the one an earlier test's game screen left attached.
        FloatBallView.getInstance().destroyFloatView();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        ShadowSettings.setCanDrawOverlays(true);
        return Program.startGame();
    }

    private static Object[] login(GameActivity game, String type) {
        final Object[] token = new Object[1];
        SDK.getInstance().login(game, type, new ISDK.Callback<String>() {
            public void onSuccess(String t) {
                token[0] = t;
            }

            public void onError(ErrorInfo e) {
                token[0] = e;
            }

            public void onCancel() {
                token[0] = "cancel";
            }
        });
        return token;
    }

    private static void loginAsGuest(GameActivity game) {
        Object[] token = login(game, "guest");
        assertTrue(Program.waitFor(() -> token[0] instanceof String, 20));
    }

    /** Signs up a new account on the SDK's login dialog, as a player would; the dialog then shows its switch page. */
    private static Dialog registerAccount(GameActivity game, Object[][] token) {
        token[0] = login(game, "account");
        Program.waitFor(() -> false, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layout_login_register_tv).performClick();
        ((EditInputView) dialog.findViewById(R.id.layout_register_username_eiv)).setInputText("player" + System.nanoTime() + "@example.com");
        ((EditInputView) dialog.findViewById(R.id.layout_register_pwd_eiv)).setInputText("secret12");
        ServiceTermView terms = dialog.findViewById(R.id.layout_register_term_tsv);
        if (!terms.isTermIvClicked()) {
            terms.getChildAt(0).performClick();
        }
        dialog.findViewById(R.id.layout_register_signup_btn).performClick();
        assertTrue(Program.waitFor(() -> dialog.findViewById(R.id.layout_switchlogin_continue_bt) != null, 20));
        return dialog;
    }

    private static View ball(GameActivity game) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(game.getWindowManager());
        for (View view : windowManager.getViews()) {
            if (view.findViewById(R.id.view_floatball_logo_ib) != null) {
                return view;
            }
        }
        throw new AssertionError("no float ball window");
    }

    private static Dialog openAccountSecurity(GameActivity game) {
        ball(game).findViewById(R.id.view_floatball_ment_user_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.layout_accountcenter_sendcode_btn));
        return dialog;
    }

    private static boolean toasted(GameActivity game, int text) {
        return game.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatBallBindsAnEmailByCode() throws Exception {
        GameActivity game = startGame();
        Object[][] token = new Object[1][];
        registerAccount(game, token).findViewById(R.id.layout_switchlogin_continue_bt).performClick();
        assertTrue(Program.waitFor(() -> token[0][0] instanceof String, 10));
        File snackbarMarker = new File(StoragePaths.testPath, Encryption.encodeMD5("snackbar"));
        snackbarMarker.getParentFile().mkdirs();
        snackbarMarker.createNewFile();
        // floatball.getInfo answers floatball_show_state 2: the ball shows by itself after login.
        assertTrue(SDK.getInstance().isShowFloatBall());
        snackbarMarker.delete();
        // With the test marker present, the snackbar naming the call runs as a plugin activity in the declared host.
        Intent plugin = shadowOf(game).getNextStartedActivity();
        assertEquals(BasicAcivity.class.getName(), plugin.getComponent().getClassName());
        assertEquals(SnackbarPluginActivity.class.getName(), plugin.getStringExtra(BIntent.EXTRA_PLUGIN_CLASS));
        Robolectric.buildActivity(BasicAcivity.class, plugin).setup().windowFocusChanged(true);

        Dialog dialog = openAccountSecurity(game);
        dialog.findViewById(R.id.layout_accountcenter_label_bindemail_tv).performClick();
        String mail = "safe" + System.nanoTime() + "@example.com";
        ((EditInputView) dialog.findViewById(R.id.layout_accountcenter_bindemail_eiv)).setInputText(mail);
        dialog.findViewById(R.id.layout_accountcenter_sendcode_btn).performClick();
        assertTrue(Program.waitFor(() -> backend.sentCode(mail) != null, 10));
        Program.waitFor(() -> false, 1);
        ((EditInputView) dialog.findViewById(R.id.layout_accountcenter_vercode_eiv)).setInputText(backend.sentCode(mail));
        dialog.findViewById(R.id.layout_accountcenter_confirm_btn).performClick();
        assertTrue(Program.waitFor(() -> mail.equals(UserInfoManager.getInstance().getBindMail()), 10));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.layout_accountcenter_vercode_ll).getVisibility());
        // Closed on the email tab, the page opens again on its phone tab, and sending checks the phone number.
        dialog.findViewById(R.id.layout_accountcenter_back_iv).performClick();
        openAccountSecurity(game).findViewById(R.id.layout_accountcenter_sendcode_btn).performClick();
        assertTrue(toasted(game, R.string.vsdk_login_phone_format_error));
    }

    @Test
    public void loginSwitchPageBindsASecurityMailByCode() {
        GameActivity game = startGame();
        // After sign-up the login dialog offers the security mail on its switch page (SafeMailPresent).
        Dialog dialog = registerAccount(game, new Object[1][]);
        dialog.findViewById(R.id.layout_switchlogin_security_email_btn_ll).performClick();
        String mail = "safe" + System.nanoTime() + "@example.com";
        ((EditInputView) dialog.findViewById(R.id.layout_mailverifycode_bindingemail_eiv)).setInputText(mail);
        dialog.findViewById(R.id.layout_mailverifycode_sendcode_btn).performClick();
        assertTrue(Program.waitFor(() -> backend.sentCode(mail) != null, 10));
        assertTrue(Program.waitFor(() -> toasted(game, R.string.vsdk_vercode_send_success), 10));
        // Back and in again while the resend countdown runs: the code sent can still be typed.
        dialog.findViewById(R.id.layout_mailverifycode_back_iv).performClick();
        dialog.findViewById(R.id.layout_switchlogin_security_email_btn_ll).performClick();
        assertTrue(dialog.findViewById(R.id.layout_mailverifycode_vercode_eiv).isEnabled());
        ((EditInputView) dialog.findViewById(R.id.layout_mailverifycode_vercode_eiv)).setInputText(backend.sentCode(mail));
        dialog.findViewById(R.id.layout_mailverifycode_confirm_btn).performClick();
        assertTrue(Program.waitFor(() -> toasted(game, R.string.vsdk_security_bind_success), 10));
    }

    @Test
    public void ballShowsAfterLoginOpensEachItemAndCustomerServiceCarriesTheRolesQuery() throws Exception {
        GameActivity game = startGame();
        final List<String> redPoints = new ArrayList<>();
        SDK.getInstance().setCustomerRedPointListener((state, unread) -> redPoints.add(state + "/" + unread));
        loginAsGuest(game);
        assertTrue(Program.waitFor(() -> SDK.getInstance().isShowFloatBall(), 10));

        Bundle push = new Bundle();
        push.putString("event_type", "CustomerRedPoint");
        push.putString("red_point_state", "1");
        push.putString("unread_msg_num", "3");
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        assertEquals("1/3", redPoints.get(redPoints.size() - 1));

        game.invokeLog(new JSONObject().put("event", "roleEnter").put("userId", UserInfoManager.getInstance().getUserName())
                .put("roleId", "r7").put("roleName", "Hero").put("serverId", "s1").put("serverName", "Server 1").put("roleLevel", 12));
        Program.waitFor(() -> false, 2);
        View ball = ball(game);
        // The menu opens each item: the game's website and Facebook page from floatball.getInfo, the
        // praise prompt, the GAM events and the hide prompt.
        ball.findViewById(R.id.view_floatball_ment_website_ll).performClick();
        assertEquals("https://www.example.com/", shadowOf(game).getNextStartedActivity().getDataString());
        ball.findViewById(R.id.view_floatball_ment_fb_ll).performClick();
        assertEquals("https://www.facebook.com/example", shadowOf(game).getNextStartedActivity().getDataString());
        ball.findViewById(R.id.view_floatball_ment_praise_ll).performClick();
        assertEquals(game.getString(R.string.vsdk_tips_content_inspiring_testimonials), tipsText());
        ball.findViewById(R.id.view_floatball_ment_gam_ll).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TextPromptDialog);
        ball.findViewById(R.id.view_floatball_ment_hide_ll).performClick();
        assertEquals(game.getString(R.string.vsdk_ask_hide_float_ball), tipsText());
        ball.findViewById(R.id.view_floatball_ment_feedback_ll).performClick();
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.getBaseUrl() + "?ct=index&ac=customerService&"));
        assertTrue(url, url.contains("token=" + SDK.getInstance().getLatestLoginToken(game)) && url.contains("&sign="));
        assertEquals("0/0", redPoints.get(redPoints.size() - 1));
    }

    private static String tipsText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.layout_tips_content_tv)).getText().toString();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void phoneBindRefusesAnEmptyOrWrongCodeThenBindsAndClaimsTheGift() throws Exception {
        // One flow: the 120 s cooldown between bind codes is kept for the whole process.
        GameActivity game = startGame();
        loginAsGuest(game);
        game.invokeLog(new JSONObject().put("event", "roleEnter").put("userId", UserInfoManager.getInstance().getUserName())
                .put("roleId", "r8").put("roleName", "Mage").put("serverId", "s1").put("serverName", "Server 1").put("roleLevel", 3));
        assertTrue(Program.waitFor(() -> SDK.getInstance().isShowFloatBall(), 10));
        Dialog dialog = openAccountSecurity(game);
        dialog.findViewById(R.id.layout_accountcenter_label_bindphone_tv).performClick();
        EditInputView phoneInput = dialog.findViewById(R.id.layout_accountcenter_bindphone_eiv);
        phoneInput.setInputText("10987654321");
        // The number goes to the server as "<area code>#<number>".
        String phone = phoneInput.getEtAreaCodeValue().replace("+", "").trim() + "#10987654321";
        Button confirm = dialog.findViewById(R.id.layout_accountcenter_confirm_btn);
        confirm.performClick();
        assertTrue(toasted(game, R.string.vsdk_first_get_vercode));

        dialog.findViewById(R.id.layout_accountcenter_sendcode_btn).performClick();
        assertTrue(Program.waitFor(() -> backend.sentCode(phone) != null, 10));
        Program.waitFor(() -> false, 1);
        EditInputView code = dialog.findViewById(R.id.layout_accountcenter_vercode_eiv);
        code.setInputText(backend.sentCode(phone).equals("000000") ? "111111" : "000000");
        confirm.performClick();
        // The server answers 105; the page shows no message for it and keeps asking for the code.
        Program.waitFor(() -> false, 2);
        assertTrue(TextUtils.isEmpty(UserInfoManager.getInstance().getBindPhone()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_accountcenter_vercode_ll).getVisibility());

        code.setInputText(backend.sentCode(phone));
        confirm.performClick();
        assertTrue(Program.waitFor(() -> "10987654321".equals(UserInfoManager.getInstance().getBindPhone()), 10));
        assertEquals(game.getString(R.string.vsdk_bind_reward_receive), confirm.getText().toString());

        confirm.performClick();
        assertTrue(Program.waitFor(() -> game.getString(R.string.vsdk_bind_gift_received).equals(confirm.getText().toString()), 10));
    }

    @Test
    public void feedbackIsSentThenRefusedForEmptyTextBadMailAndTooSoon() {
        GameActivity game = startGame();
        loginAsGuest(game);
        SDK.getInstance().feedBackDialogPopUp(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditInputView mail = dialog.findViewById(R.id.layout_feedback_email_eiv);
        TextView content = dialog.findViewById(R.id.layout_feedback_content_et);
        View submit = dialog.findViewById(R.id.layout_feedback_submit_btn);

        submit.performClick();
        assertTrue(toasted(game, R.string.vsdk_feedback_problem_empty));
        content.setText("The shop does not open.");
        mail.setInputText("not-a-mail");
        submit.performClick();
        assertTrue(toasted(game, R.string.vsdk_login_email_format_error));
        mail.setInputText("player@example.com");
        submit.performClick();
        assertTrue(Program.waitFor(() -> toasted(game, R.string.vsdk_submit_successfully), 10));

        SDK.getInstance().feedBackDialogPopUp(game);
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.layout_feedback_content_et)).setText("And the map is empty.");
        dialog.findViewById(R.id.layout_feedback_submit_btn).performClick();
        assertTrue(toasted(game, R.string.vsdk_feedback_problem_too_fast));
    }

    @Test
    public void customerServiceWithNoRoleToasts() {
        GameActivity game = startGame();
        loginAsGuest(game);
        SDK.getInstance().openCustomerServicePage(game);
        assertTrue(toasted(game, R.string.vsdk_gam_abnormal_interface_data));
    }
}
