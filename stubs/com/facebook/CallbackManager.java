// Stand-in for the Facebook SDK's CallbackManager (the real SDK is not used here): hands activity results to registered callbacks.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** Returns whether a callback was registered for requestCode and took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
