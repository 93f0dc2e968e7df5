// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): Sharer and its Result.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
