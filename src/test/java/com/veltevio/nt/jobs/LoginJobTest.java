package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Account login (dialog, by type, quick, app guest), guest upgrade and guest data. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private final List<String> results = new ArrayList<>();
    private final ISDK.Callback<String> callback = new ISDK.Callback<String>() {
        @Override
        public void onSuccess(String token) {
            results.add(token);
        }

        @Override
        public void onError(ErrorInfo error) {
            results.add(error.getState() + " " + error.getMsg());
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }
    };
    private GameActivity game;

    @BeforeClass
    public static void startBackend() throws Exception {
        Program.backend();
    }

    @Before
    public void startGame() {
        // A device grants INTERNET at install; Robolectric grants nothing by itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        game = Program.startGame();
        // The dialog offers the quick login with the saved type only on a process's first login,
        // and the tests share one process; its first check is spent here so each test sees the
        // login page.
        LoginControl.canAutoLogin(game);
    }

    @Test
    public void gameScreenLogsInLogsOutAndSwitchesUser() throws Exception {
        String email = "player" + System.nanoTime() + "@example.com";
        game.post(200, null);
        signUp(email, "secret12");
        tap(R.id.layout_switchlogin_continue_bt);
        assertTrue(Program.waitFor(() -> page().startsWith("onNative('login'"), 5));
        String token = SDK.getInstance().getLatestLoginToken(game);
        assertEquals("onNative('login', 'success', " + JSONObject.quote(token) + ")", page());

        game.post(201, null);
        assertTrue(Program.waitFor(() -> page().equals("onNative('logout', 'success', '')"), 5));
        assertTrue(TextUtils.isEmpty(SDK.getInstance().getLatestLoginToken(game)));

        game.post(202, null);
        type(R.id.layout_login_username_eiv, email);
        type(R.id.layout_login_pwd_eiv, "secret12");
        tap(R.id.layout_login_login_btn);
        tap(R.id.layout_switchlogin_continue_bt);
        assertTrue(Program.waitFor(() -> page().startsWith("onNative('switchUser'"), 5));
        String next = SDK.getInstance().getLatestLoginToken(game);
        assertNotEquals(token, next);
        assertEquals("onNative('switchUser', 'success', " + JSONObject.quote(next) + ")", page());
    }

    @Test
    public void guestUpgradesToANewAccount() {
        SDK.getInstance().login(game, "guest", callback);
        assertTrue(Program.waitFor(() -> !results.isEmpty(), 5));
        String guestToken = results.remove(0);

        SDK.getInstance().guestBindingPopUp(game, callback);
        tap(R.id.layout_selectbinding_signup_rl);
        type(R.id.layout_signupbinding_username_eiv, "upgrade" + System.nanoTime() + "@example.com");
        type(R.id.layout_signupbinding_pwd_eiv, "secret12");
        agree(R.id.layout_signupbinding_term_tsv);
        tap(R.id.layout_signupbinding_signup_btn);
        assertTrue(Program.waitFor(() -> !results.isEmpty(), 5));
        assertNotEquals(guestToken, results.get(0));
        assertEquals(results.get(0), SDK.getInstance().getLatestLoginToken(game));
    }

    @Test
    public void guestUpgradeBackToGameWithoutBindingCancels() {
        SDK.getInstance().login(game, "guest", callback);
        assertTrue(Program.waitFor(() -> !results.isEmpty(), 5));
        results.clear();

        SDK.getInstance().guestBindingPopUp(game, callback);
        tap(R.id.layout_selectbinding_signup_rl);
        tap(R.id.layout_signupbinding_backtogame_tv);
        assertEquals("[cancel]", results.toString());
    }

    @Test
    public void wrongPasswordShowsTheInvalidPromptAndStaysOnTheDialog() {
        logInWithAWrongPassword("wrongpwd");
        String invalid = game.getString(R.string.vsdk_tips_content_invalid_username_or_password);
        assertTrue(Program.waitFor(() -> view(R.id.layout_tips_content_tv) != null
                && invalid.equals(((TextView) view(R.id.layout_tips_content_tv)).getText().toString()), 5));
        assertNotNull(view(R.id.layout_login_login_btn));
        assertTrue(results.isEmpty());
    }

    @Test
    public void forgottenPasswordIsChangedByMailCodeAndEachStepCanBeRetriedAfterANetworkError() throws Exception {
        Backend backend = Program.backend();
        String email = logInWithAWrongPassword("forgot");
        tap(R.id.layout_tips_positive_btn);
        type(R.id.layout_mailverifycode_bindingemail_eiv, email);
        tap(R.id.layout_mailverifycode_sendcode_btn);
        assertTrue(Program.waitFor(() -> backend.sentCode(email) != null, 5));
        type(R.id.layout_mailverifycode_vercode_eiv, backend.sentCode(email));
        failOnceThenTap(backend, R.id.layout_mailverifycode_confirm_btn);

        type(R.id.layout_modifypwd_inputpwd_eiv, "newpass12");
        type(R.id.layout_modifypwd_confirmpwd_eiv, "newpass12");
        failOnceThenTap(backend, R.id.layout_modifypwd_confirm_btn);
        String changed = game.getString(R.string.vsdk_account_change_pwd_success);
        assertTrue(Program.waitFor(() -> changed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5));

        type(R.id.layout_login_username_eiv, email);
        type(R.id.layout_login_pwd_eiv, "newpass12");
        tap(R.id.layout_login_login_btn);
        tap(R.id.layout_switchlogin_continue_bt);
        assertTrue(Program.waitFor(() -> !results.isEmpty(), 5));
        assertEquals(SDK.getInstance().getLatestLoginToken(game), results.get(0));
    }

    /** Taps the button while the server is down, waits for the network error, then taps it again. */
    private void failOnceThenTap(Backend backend, int id) {
        String networkError = game.getString(R.string.vsdk_network_error);
        backend.setDown(true);
        try {
            tap(id);
            assertTrue(Program.waitFor(() -> networkError.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5));
        } finally {
            backend.setDown(false);
        }
        ShadowToast.reset();
        tap(id);
    }

    @Test
    public void dialogInputChecksOnlyToast() {
        SDK.getInstance().login(game, callback);
        type(R.id.layout_login_username_eiv, "not-an-email");
        type(R.id.layout_login_pwd_eiv, "secret12");
        tap(R.id.layout_login_login_btn);
        assertEquals(game.getString(R.string.vsdk_login_email_format_error), ShadowToast.getTextOfLatestToast());

        type(R.id.layout_login_username_eiv, "someone@example.com");
        type(R.id.layout_login_pwd_eiv, "12345");
        tap(R.id.layout_login_login_btn);
        assertEquals(game.getString(R.string.vsdk_login_password_format_error), ShadowToast.getTextOfLatestToast());

        type(R.id.layout_login_pwd_eiv, "secret12");
        ServiceTermView terms = (ServiceTermView) view(R.id.layout_login_term_tsv);
        if (terms.isTermIvClicked()) {
            terms.getChildAt(0).performClick();
        }
        tap(R.id.layout_login_login_btn);
        assertEquals(game.getString(R.string.vsdk_read_accepted_terms), ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
    }

    @Test
    public void cancelledFacebookLoginReportsMinus1003() {
        LoginControl.logoutByLoginType(game, "facebook");
        SDK.getInstance().login(game, "facebook", callback);
        Intent screen = startedForResult("com.facebook.FacebookActivity");
        shadowOf(game).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertTrue(Program.waitFor(() -> !results.isEmpty(), 5));
        assertEquals("-1003 User cancels Facebook login", results.get(0));
    }

    @Test
    public void guestUpgradeOfAnAccountUserReportsMinus1021() {
        SDK.getInstance().login(game, callback);
        signUp("account" + System.nanoTime() + "@example.com", "secret12");
        tap(R.id.layout_switchlogin_continue_bt);
        results.clear();

        SDK.getInstance().guestBindingPopUp(game, callback);
        assertEquals("-1021 Current user type is not guest account", results.get(0));
    }

    /** Signs up a new account, then tries to log in to it with a wrong password; returns its mail. */
    private String logInWithAWrongPassword(String prefix) {
        String email = prefix + System.nanoTime() + "@example.com";
        SDK.getInstance().login(game, callback);
        signUp(email, "secret12");
        tap(R.id.layout_switchlogin_continue_bt);
        results.clear();

        SDK.getInstance().login(game, callback);
        type(R.id.layout_login_username_eiv, email);
        type(R.id.layout_login_pwd_eiv, "wrong123");
        tap(R.id.layout_login_login_btn);
        return email;
    }

    private void signUp(String email, String password) {
        tap(R.id.layout_login_register_tv);
        type(R.id.layout_register_username_eiv, email);
        type(R.id.layout_register_pwd_eiv, password);
        agree(R.id.layout_register_term_tsv);
        tap(R.id.layout_register_signup_btn);
    }

    private String page() {
        WebView page = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        String js = shadowOf(page).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    private Intent startedForResult(String className) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(game).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(className)) {
                return started.intent;
            }
        }
        throw new AssertionError(className + " was not started");
    }

    /** The view with this id in the dialogs now showing, newest first, or null. */
    private static View view(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View found = shown.get(i).isShowing() ? shown.get(i).getWindow().getDecorView().findViewById(id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(int id) {
        assertTrue("no view " + id, Program.waitFor(() -> view(id) != null, 5));
        view(id).performClick();
    }

    private static void type(int id, String text) {
        assertTrue("no view " + id, Program.waitFor(() -> view(id) != null, 5));
        ((EditInputView) view(id)).setInputText(text);
    }

    private static void agree(int termsId) {
        ServiceTermView terms = (ServiceTermView) view(termsId);
        if (!terms.isTermIvClicked()) {
            terms.getChildAt(0).performClick();
        }
    }
}
