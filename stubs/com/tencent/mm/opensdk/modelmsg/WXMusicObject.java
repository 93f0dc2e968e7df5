// Stand-in for the WeChat Open SDK 5.3 (sign-in and sharing service; not rebuilt): WXMusicObject.
package com.tencent.mm.opensdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicDataUrl;
    public String musicLowBandUrl;
    public String musicLowBandDataUrl;

    @Override
    public boolean checkArgs() {
        return musicUrl != null && musicUrl.length() > 0 && musicUrl.length() <= 10240
                || musicLowBandUrl != null && musicLowBandUrl.length() > 0 && musicLowBandUrl.length() <= 10240
                || musicDataUrl != null && musicDataUrl.length() > 0 && musicDataUrl.length() <= 10240;
    }
}
