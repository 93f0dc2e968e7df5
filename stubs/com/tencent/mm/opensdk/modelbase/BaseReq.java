// Stand-in for the WeChat Open SDK 5.3 (sign-in and sharing service; not rebuilt): BaseReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();
}
