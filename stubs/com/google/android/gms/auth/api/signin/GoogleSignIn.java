// Stand-in for Google Sign-In's GoogleSignIn (Play services are not available here): in-memory accounts.
// Hooks:
//   public static void setSignInScreenAccount(GoogleSignInAccount a)  the account the sign-in screen returns next (null: the user cancels)
//   public static void reset()                                       no screen account and no signed-in account
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount screenAccount;
    private static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static synchronized void setSignInScreenAccount(GoogleSignInAccount account) {
        screenAccount = account;
    }

    public static synchronized void reset() {
        screenAccount = null;
        signedInAccount = null;
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** A result Intent plus an account from the screen signs that account in; anything else is a cancelled sign-in. */
    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && screenAccount != null) {
            signedInAccount = screenAccount;
            return Task.forResult(signedInAccount);
        }
        return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
    }

    static synchronized void signedOut() {
        signedInAccount = null;
    }
}
