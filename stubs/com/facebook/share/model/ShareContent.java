// Stand-in for the Facebook SDK's ShareContent (the real SDK is not used here): the common base of shareable content.
package com.facebook.share.model;

public abstract class ShareContent {

    ShareContent() {
    }
}
