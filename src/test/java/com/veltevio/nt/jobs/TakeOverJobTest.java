package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.nhn.android.naverlogin.ui.OAuthLoginActivity;
import com.sun.net.httpserver.HttpServer;
import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.R;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Takeover (account transfer) and the app user centre, from the game screen after a guest login. */
@RunWith(RobolectricTestRunner.class)
public class TakeOverJobTest {

    private GameActivity game;
    private TakeOverClient client;

    /** Keeps what reached the caller: the success value, the ErrorInfo, or "cancel". */
    static class Result<T> implements ISDK.Callback<T> {
        volatile Object value;

        public void onSuccess(T t) {
            value = t;
        }

        public void onError(ErrorInfo e) {
            value = e;
        }

        public void onCancel() {
            value = "cancel";
        }

        Object await() {
            assertTrue("no answer reached the caller", Program.waitFor(() -> value != null, 20));
            return value;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        Program.backend();
    }

    @Before
    public void loginAsGuest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        game = Program.startGame();
        Result<String> login = new Result<>();
        SDK.getInstance().login(game, "guest", login);
        assertTrue(login.await() instanceof String);
        client = SDK.getInstance().getTakeOverClient(game);
    }

    /** The provider's sign-in screen the SDK opened, answered as the user confirming. */
    private void confirmProvider() {
        Program.waitFor(() -> false, 1);
        Intent started = shadowOf(game).getNextStartedActivity();
        if (started == null) {
            return; // the provider signed in from the session it kept
        } else if (OAuthLoginActivity.class.getName().equals(started.getComponent().getClassName())) {
            Robolectric.buildActivity(OAuthLoginActivity.class, started).setup();
        } else {
            shadowOf(game).receiveResult(started, Activity.RESULT_OK, started);
        }
    }

    @Test
    public void takeOverIdThenImportByIdAndPassword() {
        String guestToken = SDK.getInstance().getLatestLoginToken(game);
        Result<String> id = new Result<>();
        client.getTakeOverAccount("secret12", id);
        assertTrue(((String) id.await()).matches("\\d{9}"));

        Result<String> imported = new Result<>();
        client.useAccountImport((String) id.value, "secret12", imported);
        String token = (String) imported.await();
        assertNotEquals(guestToken, token);
        assertEquals(token, SDK.getInstance().getLatestLoginToken(game));
    }

    @Test
    public void connectAndDisconnectGiveTheTypeAndImportsByProviderGiveTheToken() {
        Result<String> linked = new Result<>();
        client.connectOuter("facebook", linked);
        confirmProvider();
        assertEquals("facebook", linked.await());
        Result<String> imported = new Result<>();
        SDK.getInstance().importTakeOver(game, "facebook", imported);
        confirmProvider();
        assertEquals(imported.await(), SDK.getInstance().getLatestLoginToken(game));
        Result<String> unlinked = new Result<>();
        client.disConnectOuter("facebook", unlinked);
        assertEquals("facebook", unlinked.await());

        // Naver runs its own sign-in; the same Naver account signs in again for the import and
        // finds the game account it was linked to.
        Result<String> naverLinked = new Result<>();
        client.connectOuter("naver", naverLinked);
        confirmProvider();
        assertEquals("naver", naverLinked.await());
        Result<String> naver = new Result<>();
        SDK.getInstance().importTakeOver(game, "naver", naver);
        confirmProvider();
        assertEquals(naver.await(), SDK.getInstance().getLatestLoginToken(game));
    }

    @Test
    public void userCentreShowsTheTakeOverIdAndImportsInside() {
        Result<String> id = new Result<>();
        client.getTakeOverAccount("secret12", id);
        id.await();

        Result<String> centre = new Result<>();
        SDK.getInstance().appUserCenterPopUp(game, centre);
        assertTrue(Program.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.layout_appusercenter_takeover_ll) != null, 20));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layout_appusercenter_takeover_ll).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(id.value, ((EditInputView) shown.findViewById(R.id.layout_takeover_takeover_id)).getInputText());
        shown.dismiss();

        dialog.findViewById(R.id.layout_appusercenter_replace_ll).performClick();
        dialog.findViewById(R.id.layout_appuserouter_takeover_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_tips_positive_btn).performClick();
        Dialog importPage = ShadowDialog.getLatestDialog();
        ((EditInputView) importPage.findViewById(R.id.layout_takeover_takeover_id)).setInputText((String) id.value);
        ((EditInputView) importPage.findViewById(R.id.layout_takeover_takeover_pwd)).setInputText("secret12");
        importPage.findViewById(R.id.layout_takeover_submit_btn).performClick();
        assertEquals(centre.await(), SDK.getInstance().getLatestLoginToken(game));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void userCentreAnswersWithTheErrorWhenTheServerIsDown() throws Exception {
        Result<String> centre = new Result<>();
        Program.backend().setDown(true);
        try {
            SDK.getInstance().appUserCenterPopUp(game, centre);
            assertTrue(centre.await() instanceof ErrorInfo);
        } finally {
            Program.backend().setDown(false);
        }
    }

    @Test
    public void passwordOutsideSixToSixteenCharacters() {
        Result<String> shortPassword = new Result<>();
        client.getTakeOverAccount("12345", shortPassword);
        assertEquals(-1, ((ErrorInfo) shortPassword.await()).getState());
        Result<String> longPassword = new Result<>();
        client.getTakeOverAccount("12345678901234567", longPassword);
        assertEquals(-1, ((ErrorInfo) longPassword.await()).getState());
    }

    @Test
    public void echoedPasswordNotMatching() throws Exception {
        // A server that echoes the received password as it came, not hashed once more.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            String password = "";
            for (String pair : body.split("&")) {
                if (pair.startsWith("password=")) password = URLDecoder.decode(pair.substring(9), "UTF-8");
            }
            byte[] reply = ("{\"state\":1,\"msg\":\"success\",\"data\":{\"user_name\":\"123456789\",\"password\":"
                    + JSONObject.quote(password) + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String apiHost = IConfig.getApiHost();
        new ApiHost("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            Result<String> id = new Result<>();
            client.getTakeOverAccount("secret12", id);
            ErrorInfo error = (ErrorInfo) id.await();
            assertEquals(-2, error.getState());
            assertEquals("Password checksum does not pass", error.getMsg());
        } finally {
            new ApiHost(apiHost);
            server.stop(0);
        }
    }

    @Test
    public void secondCallWhileTheFirstIsPending() {
        Result<String> first = new Result<>();
        Result<String> second = new Result<>();
        client.getTakeOverAccount("secret12", first);
        client.getTakeOverAccount("secret12", second);
        assertEquals(-1, ((ErrorInfo) second.value).getState());
        assertTrue(first.await() instanceof String);
    }

    /** Points the config's API host elsewhere, as the program's host setting does. */
    private static class ApiHost extends IConfig {
        ApiHost(String url) {
            setApiHost(url);
        }
    }
}
