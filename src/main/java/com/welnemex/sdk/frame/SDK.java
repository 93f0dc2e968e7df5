package com.welnemex.sdk.frame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The concrete ISDK: a singleton that opens the hooks the application, the splash and the WeChat
 * entry activity call.
 */
public class SDK extends ISDK {

    private static SDK instance;

    private SDK() {
        super();
    }

    public static synchronized SDK getInstance() {
        if (instance == null) {
            instance = new SDK();
        }
        return instance;
    }

    @Override
    public void applicationOnCreate(Application application) {
        super.applicationOnCreate(application);
    }

    @Override
    public Bitmap makeSplashBitmap(Activity activity) {
        return super.makeSplashBitmap(activity);
    }

    @Override
    public Bitmap makeSplashPermissionTipsBitmap(Activity activity) {
        return super.makeSplashPermissionTipsBitmap(activity);
    }

    @Override
    public void WXAPIEventOnCreate(Activity activity, Bundle bundle, IWXAPIEventHandler wxapiEventHandler) {
        super.WXAPIEventOnCreate(activity, bundle, wxapiEventHandler);
    }

    @Override
    public void WXAPIEventOnNewIntent(Activity activity, Intent intent, IWXAPIEventHandler wxapiEventHandler) {
        super.WXAPIEventOnNewIntent(activity, intent, wxapiEventHandler);
    }

    @Override
    public void WXAPIEventOnReq(Activity activity, BaseReq baseReq) {
        super.WXAPIEventOnReq(activity, baseReq);
    }

    @Override
    public void WXAPIEventOnResp(Activity activity, BaseResp baseResp) {
        super.WXAPIEventOnResp(activity, baseResp);
    }
}
