// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): ShareMedia, the base of SharePhoto and ShareVideo.
package com.facebook.share.model;

public abstract class ShareMedia {
    /** Returns why the SDK refuses this media, or null. */
    String validate() {
        return null;
    }
}
