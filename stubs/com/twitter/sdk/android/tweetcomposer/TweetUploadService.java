// Stand-in for Twitter Kit 3.3 (sign-in and sharing service; not rebuilt): TweetUploadService, named only in presence checks.
package com.twitter.sdk.android.tweetcomposer;

public class TweetUploadService {
}
