// Stand-in for the WeChat Open SDK 5.3 (sign-in and sharing service; not rebuilt): WXMiniProgramObject.
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
    public String userName;
    public String path;
    public int miniprogramType;
    public boolean withShareTicket;

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0 && userName != null && userName.length() > 0
                && miniprogramType >= 0 && miniprogramType <= 2;
    }
}
