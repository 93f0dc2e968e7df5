// Stand-in for Play Core 1.x in-app review (not rebuilt): the handle of a review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }

    public int describeContents() {
        return 0;
    }
}
