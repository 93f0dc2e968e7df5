// Stand-in for the WeChat Open SDK 5.3 (sign-in and sharing service; not rebuilt): the IWXAPI behind WXAPIFactory. sendReq answers as WeChat does when the
// user agrees: it opens the app's <package>.wxapi.WXEntryActivity with an ERR_OK response (an auth
// code made from the app id, scope and state), which handleIntent passes to the handler.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

final class WXApiImplV10 implements IWXAPI {
    private final Context context;
    private String appId;
    private boolean registered;

    WXApiImplV10(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
        registered = !TextUtils.isEmpty(this.appId);
        return registered;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!registered || req == null || !req.checkArgs()) {
            return false;
        }
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = UUID.nameUUIDFromBytes((appId + "|" + auth.scope + "|" + auth.state).getBytes())
                    .toString().replace("-", "");
            authResp.state = auth.state;
            resp = authResp;
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String packageName = context.getPackageName();
        context.startActivity(new Intent().setClassName(packageName, packageName + ".wxapi.WXEntryActivity")
                .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || handler == null) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt(BaseResp.EXTRA_TYPE, 0)) {
            case SendAuth.TYPE:
                resp = new SendAuth.Resp();
                break;
            case SendMessageToWX.TYPE:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
