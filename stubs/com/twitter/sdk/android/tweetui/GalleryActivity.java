// Stand-in for Twitter Kit 3.3 (sign-in and sharing service; not rebuilt): GalleryActivity, named only in presence checks.
package com.twitter.sdk.android.tweetui;

public class GalleryActivity {
}
