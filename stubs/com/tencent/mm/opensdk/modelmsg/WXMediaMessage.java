// Stand-in for the WeChat Open SDK 5.3 (sign-in and sharing service; not rebuilt): WXMediaMessage, with WeChat's size limits.
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {
    public interface IMediaObject {
        boolean checkArgs();
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    final boolean checkArgs() {
        if (thumbData != null && thumbData.length > 65536) {
            return false;
        }
        if (title != null && title.length() > 512 || description != null && description.length() > 1024) {
            return false;
        }
        return mediaObject != null && mediaObject.checkArgs();
    }
}
