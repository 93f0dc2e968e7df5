// Stand-in for the WeChat Open SDK 5.3 (sign-in and sharing service; not rebuilt): WXVideoObject.
package com.tencent.mm.opensdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
    public String videoLowBandUrl;

    @Override
    public boolean checkArgs() {
        return videoUrl != null && videoUrl.length() > 0 && videoUrl.length() <= 10240
                || videoLowBandUrl != null && videoLowBandUrl.length() > 0 && videoLowBandUrl.length() <= 10240;
    }
}
