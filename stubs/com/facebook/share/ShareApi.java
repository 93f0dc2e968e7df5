// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): ShareApi, named only in presence checks.
package com.facebook.share;

public class ShareApi {
}
