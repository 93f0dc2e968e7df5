package com.welnemex.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welnemex.sdk.frame.SDK;

/**
 * The game's WeChat entry activity (<package>.wxapi.WXEntryActivity): WeChat opens it with its
 * answers to login and share requests, which it hands to the SDK; the SDK closes it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDK.getInstance().WXAPIEventOnCreate(this, savedInstanceState, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDK.getInstance().WXAPIEventOnNewIntent(this, intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        SDK.getInstance().WXAPIEventOnReq(this, baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        SDK.getInstance().WXAPIEventOnResp(this, baseResp);
    }
}
