package com.veltevio.nt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.veltevio.flplatform.core.IUserSystem;
import com.veltevio.flplatform.core.NativeHandle;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Currency;

/**
 * The game screen: the game's page runs in a WebView and posts its codes to NativeHandle through
 * the "game" JavaScript interface; the answers go back to the page through callJS.
 */
public class GameActivity extends Activity implements IUserSystem {

    private static final String GAME_PAGE = "file:///android_asset/game/index.html";

    private final SDK sdk = SDK.getInstance();
    private NativeHandle nativeHandle;
    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk.onCreate(this, savedInstanceState);
        nativeHandle = new NativeHandle(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "game");
        setContentView(webView);
        runRuntime();
    }

    /** The page's one way in: a NativeHandle code and its JSON argument, if any. */
    @JavascriptInterface
    public void post(int what, String arg) throws JSONException {
        Object obj = arg;
        if (what == 210 || what == 211 || what == 220 || what == 230 || what == 250) {
            obj = new JSONObject(arg == null ? "{}" : arg);
        }
        Message.obtain(nativeHandle, what, obj).sendToTarget();
    }

    private ISDK.Callback<String> reply(final String job) {
        return new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                callJS("onNative('" + job + "', 'success', " + JSONObject.quote(result) + ")");
            }

            @Override
            public void onCancel() {
                callJS("onNative('" + job + "', 'cancel', '')");
            }

            @Override
            public void onError(ErrorInfo error) {
                callJS("onNative('" + job + "', 'error', " + JSONObject.quote(error.getState() + " " + error.getMsg()) + ")");
            }
        };
    }

    @Override
    public void restart() {
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        finish();
    }

    @Override
    public void copyToClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("game", text));
    }

    @Override
    public void callJS(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(str, null);
            }
        });
    }

    @Override
    public void invokeLog(JSONObject json) {
        String userId = json.optString("userId");
        String roleId = json.optString("roleId");
        String roleName = json.optString("roleName");
        String serverId = json.optString("serverId");
        String serverName = json.optString("serverName");
        int roleLevel = json.optInt("roleLevel");
        String event = json.optString("event");
        ISDK.Callback<String> callback = reply(event);
        switch (event) {
            case "serverSelect":
                sdk.reportServerSelect(this, userId, serverId, roleId, callback);
                break;
            case "serverEnter":
                sdk.reportServerEnter(this, userId, serverId, roleId, callback);
                break;
            case "roleCreate":
                sdk.reportRoleCreate(this, userId, roleId, roleName, serverId, serverName, roleLevel, callback);
                break;
            case "roleEnter":
                sdk.reportRoleEnter(this, userId, roleId, roleName, serverId, serverName, roleLevel, callback);
                break;
            case "roleLevelUp":
                sdk.reportRoleLevelUp(this, userId, roleId, roleName, serverId, serverName, roleLevel, callback);
                break;
            case "roleQuit":
                sdk.reportRoleQuit(this, userId, roleId, roleName, serverName, serverId, roleLevel, callback);
                break;
            case "roleJoinGameGuild":
                sdk.reportRoleJoinGameGuild(this, userId, roleId, roleName, serverName, serverId, roleLevel, callback);
                break;
            case "roleCompleteNewbie":
                sdk.reportRoleCompleteNewbie(this, userId, roleId, roleName, serverName, serverId, roleLevel, callback);
                break;
            case "roleCompleteAllDailyTask":
                sdk.reportRoleCompleteAllDailyTask(this, userId, roleId, roleName, serverName, serverId, roleLevel, callback);
                break;
            default:
                callback.onError(new ErrorInfo(-1013, "unknown event " + event));
        }
    }

    @Override
    public void executeCommand(JSONObject jsonObject) {
        callJS("onNative('command', 'error', 'no command')");
    }

    @Override
    public void getChannelName() {
        callJS("onNative('channel', 'success', " + JSONObject.quote(LaunchState.channelName) + ")");
    }

    @Override
    public void onGoLogin() {
        sdk.login(this, reply("login"));
    }

    @Override
    public void onGoLogout() {
        LoginControl.logoutCurrentUser(this);
        LoginControl.clearUserData(true);
        callJS("onNative('logout', 'success', '')");
    }

    @Override
    public void onGoSwitchUser() {
        LoginControl.logoutCurrentUser(this);
        sdk.login(this, reply("switchUser"));
    }

    @Override
    public void onGoPurchase(JSONObject json) {
        sdk.payInApp(this, json.optDouble("money"), Currency.getInstance(json.optString("currency", "USD")),
                json.optString("goodsId"), json.optString("goodsName"), json.optString("goodsDescription"),
                json.optString("cpOrder"), json.optString("roleId"), json.optInt("roleLevel"), json.optString("roleName"),
                json.optString("serverId"), json.optString("serverName"), json.optString("ext"),
                json.optString("goodsCount"), json.optString("vip"), json.optString("payType"), reply("purchase"));
    }

    @Override
    public void onGoPaySubs(JSONObject json) {
        sdk.paySubs(this, json.optDouble("money"), Currency.getInstance(json.optString("currency", "USD")),
                json.optString("goodsId"), json.optString("goodsName"), json.optString("goodsDescription"),
                json.optString("cpOrder"), json.optString("roleId"), json.optInt("roleLevel"), json.optString("roleName"),
                json.optString("serverId"), json.optString("serverName"), json.optString("ext"),
                json.optString("goodsCount"), json.optString("vip"), json.optString("payType"), reply("paySubs"));
    }

    @Override
    public void onShowTool(JSONObject json) {
        if ("userCenter".equals(json.optString("tool"))) {
            sdk.appUserCenterPopUp(this, reply("userCenter"));
        } else if (sdk.isShowFloatBall()) {
            sdk.hideFloatBall();
        } else {
            sdk.showFloatBall();
        }
    }

    @Override
    public void onExitGameDialog() {
        sdk.exitGameDialogPopUp(this, new ISDK.ExitGameCallback() {
            @Override
            public void onExitGame() {
                onFinallyExitGame();
            }

            @Override
            public void onReturnGame(boolean isReturnToSdk) {
                callJS("onNative('exit', 'cancel', 'return')");
            }

            @Override
            public void onCancel() {
                callJS("onNative('exit', 'cancel', '')");
            }
        });
    }

    @Override
    public void onFinallyExitGame() {
        finish();
    }

    @Override
    public void runRuntime() {
        webView.loadUrl(GAME_PAGE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdk.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sdk.onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdk.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        sdk.dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return sdk.onKeyUp(this, keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        sdk.onBackPressed(this);
        onExitGameDialog();
    }
}
