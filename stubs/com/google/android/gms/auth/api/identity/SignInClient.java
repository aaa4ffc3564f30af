// Stand-in for Play services' One Tap SignInClient (Play services are not available here): signs the Google account out.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

public class SignInClient {

    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    /** One Tap and the classic flow share the device's account, so this clears the signed-in account too. */
    public Task<Void> signOut() {
        return GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }
}
