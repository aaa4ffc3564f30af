// Stand-in for the Facebook SDK's CallbackManagerImpl (the real SDK is not used here): routes activity results by request code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

/**
 * One result handler per request code. A later registration for the same code replaces the earlier
 * one, as in the real SDK: login, game-request dialogs and share buttons each have one code
 * (LoginManager.REQUEST_CODE, GameRequestDialog.REQUEST_CODE, ShareButton.REQUEST_CODE).
 */
public final class CallbackManagerImpl implements CallbackManager {

    /** What the login manager, a dialog or a button registers for its request code. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public static CallbackManagerImpl of(CallbackManager callbackManager) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, use CallbackManager.Factory.create()");
        }
        return (CallbackManagerImpl) callbackManager;
    }

    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
