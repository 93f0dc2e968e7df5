package com.veltevio.flplatform.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Routes integer message codes to IUserSystem calls on the looper this Handler is bound to. Each
 * code expects a particular msg.obj type.
 */
public class NativeHandle extends Handler {

    private IUserSystem s_baseActivity;

    public NativeHandle(IUserSystem activity) {
        this.s_baseActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 101:
                // The cast requires the IUserSystem implementation to be a Context. A null msg.obj
                // throws here.
                Toast.makeText((Context) this.s_baseActivity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 102:
                // 调用JS
                s_baseActivity.callJS(msg.obj.toString());
                break;
            case 103:
                s_baseActivity.restart();
                break;
            case 104:
                // msg.obj must be a String or null. Any other type throws ClassCastException.
                s_baseActivity.copyToClipBoard((String) msg.obj);
                break;
            case 105:
                s_baseActivity.getChannelName();
                break;
            case 200:
                s_baseActivity.onGoLogin();
                break;
            case 201:
                s_baseActivity.onGoLogout();
                break;
            case 250:
                // Codes 250, 220 and 230 require msg.obj to be a JSONObject.
                s_baseActivity.executeCommand((JSONObject) msg.obj);
                break;
            case 210:
                try {
                    s_baseActivity.onGoPurchase((JSONObject) msg.obj);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 211:
                try {
                    s_baseActivity.onGoPaySubs((JSONObject) msg.obj);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 202:
                s_baseActivity.onGoSwitchUser();
                break;
            case 220:
                s_baseActivity.onShowTool((JSONObject) msg.obj);
                break;
            case 230:
                s_baseActivity.invokeLog((JSONObject) msg.obj);
                break;
            case 190:
                s_baseActivity.onFinallyExitGame();
                break;
            case 260:
                s_baseActivity.runRuntime();
                break;
            case 180:
                // No break is needed because default does nothing.
                s_baseActivity.onExitGameDialog();
            default:
                break;
        }
    }
}
