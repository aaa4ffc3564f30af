// Stand-in for the Facebook SDK's GameRequestDialog (the real SDK is not used here): the dialog is an activity started for a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * show(content) calls activity.startActivityForResult(Intent with action ACTION_GAME_REQUEST,
 * REQUEST_CODE). The Intent carries the content's set fields as extras "message", "title", "data",
 * "object_id", "action_type" and "filters" (enum names) and "to" (ArrayList<String>).
 * The result, through CallbackManager.onActivityResult, goes to the callback registered for
 * REQUEST_CODE on that manager; as in the real SDK the last dialog registered there takes every
 * game-request result:
 *   RESULT_OK - onError(FacebookException) if the result Intent has EXTRA_ERROR, else
 *     onSuccess(Result) with the ids in EXTRA_RECIPIENTS (String[] or ArrayList<String>; none: empty).
 *   any other result code - onCancel().
 *
 * Test hooks:
 *   EXTRA_RECIPIENTS - result extra with the recipient ids.
 *   EXTRA_ERROR - result extra with an error message (also used by ShareButton).
 */
public class GameRequestDialog {

    public static final int REQUEST_CODE = 0xFB02;
    public static final String ACTION_GAME_REQUEST = "com.facebook.stub.GAME_REQUEST";
    public static final String EXTRA_RECIPIENTS = "com.facebook.stub.RECIPIENTS";
    public static final String EXTRA_ERROR = "com.facebook.stub.ERROR";

    public static final class Result {

        private final List<String> requestRecipients;

        private Result(List<String> requestRecipients) {
            this.requestRecipients = Collections.unmodifiableList(requestRecipients);
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        CallbackManagerImpl.of(callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    callback.onSuccess(new Result(recipients(data)));
                }
                return true;
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra("message", content.getMessage());
        intent.putExtra("title", content.getTitle());
        intent.putExtra("data", content.getData());
        intent.putExtra("object_id", content.getObjectId());
        if (content.getActionType() != null) {
            intent.putExtra("action_type", content.getActionType().name());
        }
        if (content.getFilters() != null) {
            intent.putExtra("filters", content.getFilters().name());
        }
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra("to", new ArrayList<String>(content.getRecipients()));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static List<String> recipients(Intent data) {
        if (data == null) {
            return new ArrayList<String>();
        }
        String[] array = data.getStringArrayExtra(EXTRA_RECIPIENTS);
        if (array != null) {
            return new ArrayList<String>(Arrays.asList(array));
        }
        ArrayList<String> list = data.getStringArrayListExtra(EXTRA_RECIPIENTS);
        return list == null ? new ArrayList<String>() : list;
    }
}
