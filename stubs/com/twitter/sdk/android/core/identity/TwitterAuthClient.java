// Stand-in for Twitter Kit 3.3 (sign-in and sharing service; not rebuilt): TwitterAuthClient. authorize opens OAuthActivity for result with a session
// made from the consumer key; RESULT_OK makes it the active session, anything else fails as canceled.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {
    private static final String EXTRA_TOKEN = "tk", EXTRA_SECRET = "ts", EXTRA_USER_ID = "user_id", EXTRA_SCREEN_NAME = "screen_name";
    private Callback<TwitterSession> pending;

    public int getRequestCode() {
        return 140;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        String consumerKey = Twitter.getInstance().getTwitterAuthConfig().getConsumerKey();
        UUID user = UUID.nameUUIDFromBytes(("user:" + consumerKey + ":" + activity.getPackageName()).getBytes());
        long userId = user.getMostSignificantBits() & Long.MAX_VALUE;
        UUID token = UUID.nameUUIDFromBytes((consumerKey + "|" + userId).getBytes());
        pending = callback;
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class)
                .putExtra(EXTRA_TOKEN, userId + "-" + token.toString().replace("-", ""))
                .putExtra(EXTRA_SECRET, Long.toHexString(token.getLeastSignificantBits()))
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_SCREEN_NAME, "user" + userId), getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != getRequestCode() || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET)),
                    data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_SCREEN_NAME));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }

    /** Answers the address of the session's user. */
    public void requestEmail(TwitterSession session, Callback<String> callback) {
        if (session == null || session.getAuthToken() == null) {
            callback.failure(new TwitterException("Session must not be null."));
            return;
        }
        callback.success(new Result<>(session.getUserName() + "@users.twitter.invalid"));
    }
}
