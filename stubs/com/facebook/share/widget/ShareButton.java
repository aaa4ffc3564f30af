// Stand-in for the Facebook SDK's ShareButton (the real SDK is not used here): a Button whose click starts the share activity for a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * performClick(), with share content set and an Activity as context, calls
 * activity.startActivityForResult(Intent with action ACTION_SHARE, REQUEST_CODE); for link content
 * the Intent has EXTRA_CONTENT_URL (String). The result, through CallbackManager.onActivityResult,
 * goes to the callback registered for REQUEST_CODE on that manager (the last button registered):
 *   RESULT_OK - onError(FacebookException) if the result Intent has EXTRA_ERROR, else
 *     onSuccess(new Sharer.Result()).
 *   any other result code - onCancel().
 *
 * Test hooks:
 *   EXTRA_CONTENT_URL - the link the started share carries.
 */
public class ShareButton extends Button {

    public static final int REQUEST_CODE = 0xFB03;
    public static final String ACTION_SHARE = "com.facebook.stub.SHARE";
    public static final String EXTRA_CONTENT_URL = "com.facebook.stub.CONTENT_URL";
    public static final String EXTRA_ERROR = GameRequestDialog.EXTRA_ERROR;

    private ShareContent shareContent;

    public ShareButton(Context context) {
        super(context);
        setText("Share");
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        CallbackManagerImpl.of(callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    callback.onSuccess(new Sharer.Result());
                }
                return true;
            }
        });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Activity activity = activity(getContext());
        if (shareContent != null && activity != null) {
            Intent intent = new Intent(ACTION_SHARE);
            if (shareContent instanceof ShareLinkContent && ((ShareLinkContent) shareContent).getContentUrl() != null) {
                intent.putExtra(EXTRA_CONTENT_URL, ((ShareLinkContent) shareContent).getContentUrl().toString());
            }
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
        return true;
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
