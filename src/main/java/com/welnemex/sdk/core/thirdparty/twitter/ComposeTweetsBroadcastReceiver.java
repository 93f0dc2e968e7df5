/*
 * Receives the broadcasts that the Twitter tweet composer sends after a compose attempt and hands
 * each one to the callback TwitterApi stored when it opened the composer. On success it reports an
 * event with the stored share type and passes the tweet id as text. On upload failure it passes an
 * error, using the retry intent's text as the message when one is attached. On cancel it calls
 * onCancel. Broadcasts that arrive with no stored callback, or with any other action, are ignored.
 */
package com.welnemex.sdk.core.thirdparty.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.frame.callback.Callback;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class ComposeTweetsBroadcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = ComposeTweetsBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        BlackLog.showLogI(LOG_TAG, "onReceive -> intent ： " + intent.toString());
        final String action = intent.getAction();
        // The callback is read from the singleton when the broadcast arrives, so it belongs to the
        // most recent composeTweetsWithKit call, which overwrites any earlier one.
        Callback lastCallback = TwitterApi.getInstance().ComposeTweetsCallback;
        if (lastCallback != null) {
            if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(action)) {
                Bundle bt = intent.getExtras();
                // The id stays empty when there are no extras or the id is 0, so onSuccess can
                // receive an empty string; an id of 123 becomes "123" through string
                // concatenation.
                String id = "";
                if (bt != null) {
                    long tweetId = bt.getLong("EXTRA_TWEET_ID", 0);
                    if (tweetId != 0) {
                        id += tweetId;
                    }
                }
                // Reports the same share type that composeTweetsWithKit reported when the composer
                // opened, with 1 as the last argument instead of the 0 used at launch.
                LogReportControl.reportEvent(context,
                        "twitter",
                        TwitterApi.getInstance().TweetsType,
                        1
                );
                lastCallback.onSuccess(id);
            } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(action)) {
                Bundle bt = intent.getExtras();
                Parcelable retryIntent = null;
                if (bt != null) {
                    retryIntent = bt.getParcelable("EXTRA_RETRY_INTENT");
                }
                if (retryIntent != null) {
                    lastCallback.onError(new ErrorInfo(ErrorCodes.ERROR_TWITTER_COMPOSE.getState(), retryIntent.toString()));
                } else {
                    lastCallback.onError(ErrorCodes.ERROR_TWITTER_COMPOSE);
                }
            } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(action)) {
                lastCallback.onCancel();
            }
        }
    }
}
