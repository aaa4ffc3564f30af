// Stand-in for the Facebook SDK's Sharer (the real SDK is not used here): holds the success value of a share.
package com.facebook.share;

public interface Sharer {

    final class Result {

        public Result() {
        }
    }
}
