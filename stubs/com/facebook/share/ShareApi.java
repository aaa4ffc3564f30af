// Stand-in for the Facebook SDK's ShareApi (the real SDK is not used here): shares by Graph POSTs answered from the in-memory graph.
package com.facebook.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.List;

/**
 * Each photo of a SharePhotoContent is a POST GraphRequest to "me/photos" with parameters "caption"
 * and "picture" (the Bitmap), answered on the main thread like any request: when every POST
 * succeeds, onSuccess(new Sharer.Result()); at the first error, onError once. Other content, or no
 * photo, is an onError on the main thread.
 */
public final class ShareApi {

    private ShareApi() {
    }

    public static void share(ShareContent shareContent, final FacebookCallback<Sharer.Result> callback) {
        if (!(shareContent instanceof SharePhotoContent)
                || ((SharePhotoContent) shareContent).getPhotos().isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new FacebookException("Only content with photos can be shared here"));
                }
            });
            return;
        }
        List<SharePhoto> photos = ((SharePhotoContent) shareContent).getPhotos();
        final int[] remaining = {photos.size()};
        final boolean[] failed = {false};
        for (SharePhoto photo : photos) {
            Bundle parameters = new Bundle();
            parameters.putString("caption", photo.getCaption());
            parameters.putParcelable("picture", photo.getBitmap());
            new GraphRequest(AccessToken.getCurrentAccessToken(), "me/photos", parameters, HttpMethod.POST,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (failed[0]) {
                                return;
                            }
                            if (response.getError() != null) {
                                failed[0] = true;
                                callback.onError(new FacebookException(response.getError().toString()));
                            } else if (--remaining[0] == 0) {
                                callback.onSuccess(new Sharer.Result());
                            }
                        }
                    }).executeAsync();
        }
    }
}
