/*
 * Asks Google Play for the in-app review flow and, when the request succeeds and the context is an
 * Activity, launches the review screen. The callback receives a number on success and onError with
 * null on failure. Both calls are made from the request's completion listener.
 */
package com.welnemex.sdk.core.thirdparty.google.review;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.welnemex.sdk.frame.ISDK;

public class ReviewHelper {

    private static final String TAG = "ChannelUtils";

    public static void requestReview(final Context context, final ISDK.Callback<Integer> callback) {
        final ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // With a context that is not an Activity, the flow is not launched, yet the
                    // callback still receives onSuccess.
                    if (context instanceof Activity) {
                        manager.launchReviewFlow((Activity) context, reviewInfo);
                    }
                    // The value passed to onSuccess is reviewInfo.describeContents(), not an
                    // outcome of the review; the task returned by launchReviewFlow is not waited
                    // on.
                    int num = reviewInfo.describeContents();
                    BlackLog.showLogD(TAG, "reviewInfo -> describeContents:" + num);
                    if (callback != null) {
                        callback.onSuccess(num);
                    }
                } else {
                    // The review flow request failed
                    if (callback != null) {
                        callback.onError(null);
                    }
                }
            }
        });
    }
}
