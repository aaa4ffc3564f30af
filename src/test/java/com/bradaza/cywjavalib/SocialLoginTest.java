/*
 * Drives Google and Apple sign-in through RSSocialLoginManager's static API and checks what it
 * reports, which native callbacks the game gets and what comes back after a restart of
 * CYWActivity. Screens the manager starts are handled with Robolectric shadows: answer replies to
 * the last activity started for a result, and opened builds the next started activity. google and
 * apple join the getters into one pipe-separated string so each state is a single assert. forget
 * clears the manager's static fields before each test and on restart, so any login seen afterwards
 * was restored by the app's start-up.
 */
package com.bradaza.cywjavalib;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class SocialLoginTest extends GameTest {

    @Before
    public void signedOut() {
        // Clears GoogleSignIn's account, then the manager's statics, so every test starts signed
        // out.
        GoogleSignIn.reset();
        forget();
    }

    /** Forgets what the process held, as a new start of the app would. */
    private static void forget() {
        // Chained assignments set all three Google strings to empty; the next lines do the same
        // for the Apple strings and the three flags.
        RSSocialLoginManager.googleLoginID = RSSocialLoginManager.googleLoginUserEmail = RSSocialLoginManager.googleLoginProfilePicUrl = "";
        RSSocialLoginManager.appleLoginID = RSSocialLoginManager.appleLoginUserEmail = "";
        RSSocialLoginManager.isGoogleSignIn = RSSocialLoginManager.isAppleSignIn = RSSocialLoginManager.isHideEmail = false;
    }

    /**
     * Clears the statics, then builds and sets up a new CYWActivity, whose start-up is what may
     * restore a login.
     */
    private void restart() {
        forget();
        Robolectric.buildActivity(CYWActivity.class).setup();
    }

    /**
     * Replies to screen's most recent startActivityForResult with resultCode and an empty intent;
     * if nothing was started for a result, reading .intent throws NullPointerException.
     */
    private static void answer(Activity screen, int resultCode) {
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, resultCode, new Intent());
    }

    private static String google() {
        return RSSocialLoginManager.GetGoogleId() + "|" + RSSocialLoginManager.GetGoogleLoginEmail() + "|"
                + RSSocialLoginManager.GetGoogleLoginProfilePicUrl() + "|" + RSSocialLoginManager.GetGoogleSignInStatus();
    }

    /**
     * Apple id, email, hide-email flag and status joined by pipes, e.g. a2||true|true for an id
     * with a hidden email but no address.
     */
    private static String apple() {
        return RSSocialLoginManager.GetAppleId() + "|" + RSSocialLoginManager.GetAppleLoginEmail() + "|"
                + RSSocialLoginManager.IsHideEmail() + "|" + RSSocialLoginManager.GetAppleSignInStatus();
    }

    /**
     * Builds a three-part token whose middle part is payload in unpadded URL-safe Base64; the
     * first and last parts are fixed, so the tests vary only the payload.
     */
    private static String idToken(String payload) throws Exception {
        return "e30." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes("UTF-8")) + ".sig";
    }

    /**
     * Builds and sets up the activity of this type from the intent the main activity last started,
     * returning it so a result can be sent to it.
     */
    private <T extends Activity> T opened(Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void googleSignInWithAndWithoutOneTapSignOutAndRestore() {
        // Without One Tap the result returns to the main activity: a cancel first, then an OK that
        // yields the account set on GoogleSignIn.
        RSSocialLoginManager.ShowGoogleLoginWithoutOneTap();
        answer(activity, RESULT_CANCELED);
        GoogleSignIn.setSignInScreenAccount(new GoogleSignInAccount("g1", "g1@example.example", Uri.parse("https://example.example/g1.png")));
        RSSocialLoginManager.ShowGoogleLoginWithoutOneTap();
        answer(activity, RESULT_OK);
        assertEquals("g1|g1@example.example|https://example.example/g1.png|true", google());
        // Logout clears every Google field and leaves GoogleSignIn with no last account.
        RSSocialLoginManager.ShowGoogleLogout();
        assertEquals("|||false", google());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));

        GoogleSignIn.setSignInScreenAccount(null);
        // With One Tap a GoogleLoginActivity is opened, and a cancel must finish it.
        RSSocialLoginManager.ShowGoogleLogin();
        GoogleLoginActivity tap = opened(GoogleLoginActivity.class);
        answer(tap, RESULT_CANCELED);
        assertTrue(tap.isFinishing());
        GoogleSignIn.setSignInScreenAccount(new GoogleSignInAccount("g2", "g2@example.example", null));
        RSSocialLoginManager.ShowGoogleLogin();
        answer(opened(GoogleLoginActivity.class), RESULT_OK);
        assertEquals("g2|g2@example.example||true", google());
        // The four native callbacks, in call order, report the failure and success of each flow.
        assertEquals(Arrays.asList("nativeGoogleLoginFailedCallback[]", "nativeGoogleLoginSuccessCallback[]",
                "nativeGoogleLoginWithOneTapFailedCallback[]", "nativeGoogleLoginWithOneTapSuccessCallback[]"), NativeGame.calls());

        // On start the account comes from GoogleSignIn, else from the id stored at sign-in.
        restart();
        assertEquals("g2|g2@example.example||true", google());
        GoogleSignIn.reset();
        restart();
        // With GoogleSignIn reset, only the stored id returns, so email and picture are empty
        // while status stays true.
        assertEquals("g2|||true", google());
        RSSocialLoginManager.ShowGoogleLogout();
        // After logout a restart restores nothing.
        restart();
        assertEquals("|||false", google());
    }

    @Test
    public void appleSignInThroughTheRedirectSignOutAndRestore() throws Exception {
        String redirect = activity.getString(R.string.apple_redirect_uri);
        RSSocialLoginManager.ShowAppleLogin();
        Activity page = opened(AppleLoginActivity.class);
        WebView web = RSSocialLoginManager.webView;
        // The page must load Apple's authorize URL with the client id, the encoded redirect URI,
        // the name and email scope and the manager's current state.
        String asked = shadowOf(web).getLastLoadedUrl();
        assertTrue(asked, asked.startsWith("https://appleid.apple.com/auth/authorize?client_id=apple-service-id&redirect_uri="
                + Uri.encode(redirect)) && asked.endsWith("&scope=name%20email&state=" + RSSocialLoginManager.state));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL other than the redirect is left to the WebView, so false is returned.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://appleid.apple.com/auth/signin"));
        String payload = "{\"sub\":\"a1\",\"email\":\"a1@privaterelay.example\",\"is_private_email\":\"true\"}";
        String idToken = idToken(payload);
        // The redirect with the matching state is taken over, finishes the page and signs in with
        // sub as id, the email, and is_private_email given as the string true.
        assertTrue(client.shouldOverrideUrlLoading(web, redirect + "?state=" + RSSocialLoginManager.state + "&id_token=" + idToken));
        assertTrue(page.isFinishing());
        assertEquals("a1|a1@privaterelay.example|true|true", apple());

        // A second attempt whose state differs fails: the page still finishes and the failure
        // callback follows the earlier success.
        RSSocialLoginManager.ShowAppleLogin();
        page = opened(AppleLoginActivity.class);
        shadowOf(RSSocialLoginManager.webView).getWebViewClient()
                .shouldOverrideUrlLoading(RSSocialLoginManager.webView, redirect + "?state=other&id_token=" + idToken);
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("nativeAppleLoginSuccessCallback[]", "nativeAppleLoginFailedCallback[]"), NativeGame.calls());

        restart();
        // After restart only the id and status return; the email and hide flag do not.
        assertEquals("a1||false|true", apple());
        RSSocialLoginManager.ShowAppleLogout();
        assertEquals("||false|false", apple());
        restart();
        // After logout and restart the saved Apple id preference is empty and the status stays
        // false.
        assertEquals("", activity.getSharedPreferences(RSSocialLoginManager.loginPreferences, Context.MODE_PRIVATE)
                .getString(RSSocialLoginManager.apple_LoginID, ""));
        assertFalse(RSSocialLoginManager.GetAppleSignInStatus());
    }

    @Test
    public void appleSignOutForgetsThePrivateEmailAnswer() throws Exception {
        RSSocialLoginManager.ShowAppleLogin();
        opened(AppleLoginActivity.class);
        WebView web = RSSocialLoginManager.webView;
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, activity.getString(R.string.apple_redirect_uri)
                + "?state=" + RSSocialLoginManager.state + "&id_token=" + idToken("{\"sub\":\"a2\",\"is_private_email\":true}"));
        assertEquals("a2||true|true", apple());
        // Logout clears the hide flag along with the id and status.
        RSSocialLoginManager.ShowAppleLogout();
        assertEquals("||false|false", apple());
    }
}
