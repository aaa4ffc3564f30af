// Stand-in for Google Sign-In's GoogleSignInClient (Play services are not available here): starts the sign-in screen, signs out locally.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    /** Action of the sign-in screen's Intent; the Intent also carries the requested parts as boolean extras. */
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.options = options;
    }

    /** The caller starts it for result; the test answers with the data Intent (see GoogleSignIn). */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage("com.google.android.gms");
        intent.putExtra("requestEmail", options.email);
        intent.putExtra("requestProfile", options.profile);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedOut();
        return Task.forResult(null);
    }
}
