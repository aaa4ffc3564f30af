package com.bradaza.cywjavalib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Opened by RSSocialLoginManager.ShowGoogleLogin. It shows nothing itself: it starts Google's
 * sign-in screen, stores the account in RSSocialLoginManager, tells native and finishes. Unlike
 * ShowGoogleLoginWithoutOneTap, the result comes back here rather than to CYWActivity.
 */
public class GoogleLoginActivity extends Activity {

    static final int RC_GOOGLE_SIGN_IN = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is already waiting for the sign-in result.
        if (savedInstanceState != null) return;

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    /**
     * A cancelled or failed sign-in arrives as an ApiException and reports failure. The natives are
     * called directly, on the UI thread, as in RSSocialLoginManager.handleSignInResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_GOOGLE_SIGN_IN) return;

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                RSSocialLoginManager.isGoogleSignIn = true;
                RSSocialLoginManager.googleLoginID = account.getId();
                RSSocialLoginManager.googleLoginUserEmail = account.getEmail();
                Uri photoUrl = account.getPhotoUrl();
                RSSocialLoginManager.googleLoginProfilePicUrl = photoUrl != null ? photoUrl.toString() : "";

                // OnStart reads the stored Google ID back when GoogleSignIn no longer knows the
                // account.
                getSharedPreferences(RSSocialLoginManager.loginPreferencesGoogle, Context.MODE_PRIVATE).edit()
                        .putString(RSSocialLoginManager.google_LoginIDToken, account.getId())
                        .commit();
            }
            RSSocialLoginManager.nativeGoogleLoginWithOneTapSuccessCallback();
        } catch (ApiException e) {
            Log.w("GoogleLoginActivity", "signInResult:failed code=" + e.getStatusCode());
            RSSocialLoginManager.nativeGoogleLoginWithOneTapFailedCallback();
        }
        finish();
    }
}
