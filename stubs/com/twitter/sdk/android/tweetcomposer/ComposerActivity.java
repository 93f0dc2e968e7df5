// Stand-in for Twitter Kit 3.3 (sign-in and sharing service; not rebuilt): ComposerActivity, the tweet composer. It completes as the user posting the
// tweet: it broadcasts UPLOAD_SUCCESS with a tweet id made from the text and image, then closes.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class ComposerActivity extends Activity {
    static final String EXTRA_USER_ID = "EXTRA_USER_ID", EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI",
            EXTRA_TEXT = "EXTRA_TEXT", EXTRA_THEME = "EXTRA_THEME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String content = in.getLongExtra(EXTRA_USER_ID, 0) + "|" + in.getStringExtra(EXTRA_TEXT) + "|" + in.getParcelableExtra(EXTRA_IMAGE_URI);
        long tweetId = UUID.nameUUIDFromBytes(content.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
        sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS")
                .setPackage(getPackageName()).putExtra("EXTRA_TWEET_ID", tweetId));
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private Uri imageUri;
        private String text;
        private String hashtags = "";
        private boolean darkTheme;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            if (session == null || session.getAuthToken() == null) {
                throw new IllegalArgumentException("TwitterSession token must not be null.");
            }
            this.session = session;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder hashtags(String... hashtags) {
            StringBuilder sb = new StringBuilder();
            for (String tag : hashtags) {
                if (!TextUtils.isEmpty(tag)) {
                    sb.append(' ').append(tag.startsWith("#") ? tag : "#" + tag);
                }
            }
            this.hashtags = sb.toString();
            return this;
        }

        public Builder darkTheme() {
            this.darkTheme = true;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession.");
            }
            String fullText = (text == null ? "" : text) + hashtags;
            return new Intent(context, ComposerActivity.class)
                    .putExtra(EXTRA_USER_ID, session.getUserId())
                    .putExtra(EXTRA_IMAGE_URI, imageUri)
                    .putExtra(EXTRA_TEXT, fullText.trim())
                    .putExtra(EXTRA_THEME, darkTheme);
        }
    }
}
