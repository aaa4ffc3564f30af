/*
 * Tracks whether the user is signed in with Google or Apple, and the ID, email and profile picture
 * that native code reads back through the static getters. OnStart restores this state at launch,
 * either from the Google sign-in library's last account or from SharedPreferences. The Show*
 * methods start sign-in screens or sign out, and handleSignInResult turns a finished Google
 * sign-in task into updated fields followed by a native success or failure callback. Logout clears
 * the fields and the stored key before asking the Google clients to sign out, so the getters
 * report signed out while that request is still pending.
 */
package com.bradaza.cywjavalib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Static holder of Google and Apple sign-in state. Methods that need the activity reach it by
 * casting CYWUtil's context to CYWActivity, so that context must be a CYWActivity. An empty ID
 * string means signed out.
 */
class RSSocialLoginManager {

    /**
     * Built lazily on the UI thread. ShowGoogleLoginWithoutOneTap always rebuilds both, while
     * ShowGoogleLogout creates them only when still null, for example after OnStart restored an
     * account without building a client.
     */
    static GoogleSignInOptions googleSignInOptions;
    static GoogleSignInClient mGoogleSignInClient;

    static String googleLoginUserEmail = "";
    static String appleLoginUserEmail = "";
    static String appleLoginID = "";
    static String googleLoginID = "";
    public static boolean isAppleSignIn = false;
    public static boolean isGoogleSignIn = false;


    public static WebView webView;
    public static boolean isHideEmail = false;
    /**
     * The %20 is an encoded space between the two scope names.
     */
    static String SCOPE = "name%20email";
    // Randomly generated UUID used as the state value
    static String state = UUID.randomUUID().toString();
    private static String URL = "";
    static String newurl = "";
    static String googleLoginProfilePicUrl = "";

    // Constants for Shared Preferences
    public static final String loginPreferencesGoogle = "loginPreferencesGoogle";
    public static final String loginPreferences = "LoginPreferences";
    public static final String apple_LoginID = "appleLoginID";
    /**
     * Preferences are stored under this exact string, so changing it would leave values saved
     * under the old key unread by OnStart and not removed by ShowGoogleLogout.
     */
    public static final String google_LoginIDToken = "googleLiginIDToken";

    /**
     * Used only to sign out when the Google sign-in library has no last account, and created on
     * the first such logout.
     */
    public static SignInClient oneTapClient;

    /**
     * Google is restored first. A live account from the sign-in library wins and refreshes ID,
     * email and picture. Otherwise only the value saved under google_LoginIDToken becomes
     * googleLoginID, which sets the signed-in flag but leaves email and picture empty. The Apple
     * check sits outside the try, so it still runs when the Google lookup throws.
     */
    public static void OnStart() {

        GoogleSignInAccount account;
        try {
            account = GoogleSignIn.getLastSignedInAccount(CYWUtil.GetInstance().GetContext());
            if (account != null) {
                Log.d("ContentValues", "gcAccount not null");
                UpdateAccount(account);
            } else {
                SharedPreferences loginPrefs = CYWUtil.GetInstance().GetContext().getSharedPreferences(loginPreferencesGoogle, Context.MODE_PRIVATE);
                googleLoginID = loginPrefs.getString(google_LoginIDToken, "");
                if (!googleLoginID.equals("")) {
                    isGoogleSignIn = true;
                }
            }
        } catch (Exception e) {
            Log.w("ContentValues", "getLastSignedInAccount " + e.getLocalizedMessage() + "\nMessg: "+e.getMessage());
        }

        SharedPreferences loginPrefs = CYWUtil.GetInstance().GetContext().getSharedPreferences(loginPreferences, Context.MODE_PRIVATE);
        appleLoginID = loginPrefs.getString(apple_LoginID, "");
        if (!appleLoginID.equals("")) {
            isAppleSignIn = true;
        }
    }

    public static void ShowAppleLogin() {
        Intent intent = new Intent(CYWUtil.GetInstance().GetContext(), AppleLoginActivity.class);
        CYWUtil.GetInstance().GetContext().startActivity(intent);

    }

    public static void ShowGoogleLogin() {
        Intent intent = new Intent(CYWUtil.GetInstance().GetContext(), GoogleLoginActivity.class);
        CYWUtil.GetInstance().GetContext().startActivity(intent);

    }

    /**
     * Request code handed to startActivityForResult; the activity gets it back in onActivityResult
     * and must compare against this value to pick out the Google sign-in result.
     */
    final static int RC_SIGN_IN = 7;

    /**
     * Runs on the UI thread because the client is created against, and the intent launched from,
     * the activity. Email and profile are requested so that UpdateAccount can fill the email and
     * photo fields.
     */
    public static void ShowGoogleLoginWithoutOneTap() {

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build();
                mGoogleSignInClient = GoogleSignIn.getClient(((CYWActivity) CYWUtil.GetInstance().GetContext()), googleSignInOptions);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                ((CYWActivity) CYWUtil.GetInstance().GetContext()).startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    public static void ShowGoogleLogout() {
        // Local state and the stored key are cleared before any sign-out request, so the getters
        // report signed out at once even though the sign-out calls below finish asynchronously.
        isGoogleSignIn = false;
        googleLoginID = "";

        SharedPreferences loginPrefs = CYWUtil.GetInstance().GetContext().getSharedPreferences(loginPreferencesGoogle, Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPrefsEditor = loginPrefs.edit();
        loginPrefsEditor.remove(google_LoginIDToken);
        // commit writes synchronously, so the key is gone before this method returns and a later
        // OnStart cannot restore it.
        loginPrefsEditor.commit();

        googleLoginUserEmail = "";
        googleLoginProfilePicUrl = "";

        GoogleSignInAccount account;
        account = GoogleSignIn.getLastSignedInAccount(CYWUtil.GetInstance().GetContext());
        // An account known to the sign-in library is signed out through GoogleSignInClient;
        // otherwise the One Tap SignInClient is signed out instead. Both completion listeners are
        // empty, so a failed sign-out is neither logged nor reported to native code.
        if (account != null) {

            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                public void run() {
                    if (googleSignInOptions == null) {
                        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build();
                    }
                    if (mGoogleSignInClient == null) {
                        mGoogleSignInClient = GoogleSignIn.getClient(((CYWActivity) CYWUtil.GetInstance().GetContext()), googleSignInOptions);
                    }
                    mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });
                }
            });


        } else {
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                public void run() {
                    if (oneTapClient == null) {
                        oneTapClient = Identity.getSignInClient(((CYWActivity) CYWUtil.GetInstance().GetContext()));
                    }
                    oneTapClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });
                }
            });
        }
    }

    /**
     * No external client is called here. Apple sign-out resets the fields and removes the stored
     * ID with a synchronous commit.
     */
    public static void ShowAppleLogout() {
        appleLoginUserEmail = "";
        isAppleSignIn = false;
        appleLoginID = "";
        isHideEmail = false;

        SharedPreferences loginPrefs = CYWUtil.GetInstance().GetContext().getSharedPreferences(loginPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPrefsEditor = loginPrefs.edit();
        loginPrefsEditor.remove(apple_LoginID);
        loginPrefsEditor.commit();
    }

    // native functions from the C++ Side

    public static native void nativeGoogleLoginSuccessCallback();

    /**
     * Each of these must be provided by a loaded native library before it is called, or the JVM
     * throws UnsatisfiedLinkError. Only the two plain Google callbacks are invoked in this class.
     */
    public static native void nativeGoogleLoginFailedCallback();


    public static native void nativeGoogleLoginWithOneTapSuccessCallback();

    public static native void nativeGoogleLoginWithOneTapFailedCallback();

    public static native void nativeAppleLoginSuccessCallback();

    public static native void nativeAppleLoginFailedCallback();


    /**
     * getResult with ApiException.class rethrows that exception when sign-in failed or was
     * cancelled, which sends control to the failure callback. UpdateAccount runs before the
     * success callback so native code sees the new ID and email when it reads them. A null account
     * still reports success and leaves the fields unchanged.
     */
    public static void handleSignInResult(Task<GoogleSignInAccount> signInCompletedTask) {
        try {
            GoogleSignInAccount account = signInCompletedTask.getResult(ApiException.class);
            if (account != null) {
                UpdateAccount(account);
            }
            nativeGoogleLoginSuccessCallback();
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("ContentValues", "signInResult:failed code=" + e.getStatusCode() + "\n" + e.getLocalizedMessage()+ "\nMessg: "+e.getMessage());
            nativeGoogleLoginFailedCallback();
        }
    }

    /**
     * The photo URL is reset to empty first, so a previous account's picture never survives an
     * account without one. This method does not write the google_LoginIDToken preference.
     */
    private static void UpdateAccount(GoogleSignInAccount account) {
        isGoogleSignIn = true;
        googleLoginID = account.getId();
        googleLoginProfilePicUrl = "";
        if (account.getPhotoUrl() != null) {
            googleLoginProfilePicUrl = account.getPhotoUrl().toString();
            Log.v("GOOGLE_PROFILEPIC_URL", googleLoginProfilePicUrl);
        } else {
            Log.v("GOOGLE_PROFILEPIC_URL", "no profile pic url");
        }
        googleLoginUserEmail = account.getEmail();

    }

    static public String GetAppleLoginEmail() {
        return appleLoginUserEmail;
    }

    static public String GetGoogleLoginEmail() {
        return googleLoginUserEmail;
    }

    static public String GetAppleId() {
        return appleLoginID;
    }

    static public String GetGoogleId() {
        return googleLoginID;
    }

    static public boolean GetGoogleSignInStatus() {
        return isGoogleSignIn;
    }

    static public boolean GetAppleSignInStatus() {
        return isAppleSignIn;
    }

    static public boolean IsHideEmail() {
        return isHideEmail;
    }

    static public String GetGoogleLoginProfilePicUrl() {
        return googleLoginProfilePicUrl;
    }

}
