package com.bradaza.cywjavalib;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Opened by RSSocialLoginManager.ShowAppleLogin. Shows Apple's sign-in page in a WebView and reads
 * the answer when the page navigates to the game's redirect URI (res/values/apple_login.xml).
 *
 * Apple requires response_mode form_post when a scope is asked for, and a WebView does not see
 * POST navigations. The server behind the redirect URI has to pass the answer on as a GET to the
 * same URI, with state, id_token (or error) in the query.
 */
public class AppleLoginActivity extends Activity {

    private static final String AUTHORIZE_URL = "https://appleid.apple.com/auth/authorize";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AppleWebViewClient(getString(R.string.apple_redirect_uri)));
        RSSocialLoginManager.webView = webView;
        setContentView(webView);

        // SCOPE is already URL-encoded; the state lets the answer be matched to this request.
        RSSocialLoginManager.newurl = AUTHORIZE_URL
                + "?client_id=" + Uri.encode(getString(R.string.apple_client_id))
                + "&redirect_uri=" + Uri.encode(getString(R.string.apple_redirect_uri))
                + "&response_type=code%20id_token"
                + "&response_mode=form_post"
                + "&scope=" + RSSocialLoginManager.SCOPE
                + "&state=" + RSSocialLoginManager.state;
        webView.loadUrl(RSSocialLoginManager.newurl);
    }

    /**
     * Only this overload is overridden: the WebResourceRequest one (API 24+) calls it by default,
     * so it catches the redirect on every API level.
     */
    private class AppleWebViewClient extends WebViewClient {

        private final String redirectUri;

        AppleWebViewClient(String redirectUri) {
            this.redirectUri = redirectUri;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith(redirectUri)) return false;
            HandleRedirect(Uri.parse(url));
            return true;
        }
    }

    /**
     * Success needs the state of this request, no error and an id_token whose payload names the
     * user ("sub"). Everything else at the redirect reports failure. Either way the activity ends.
     */
    private void HandleRedirect(Uri answer) {
        boolean signedIn = false;
        String idToken = answer.getQueryParameter("id_token");
        if (RSSocialLoginManager.state.equals(answer.getQueryParameter("state"))
                && answer.getQueryParameter("error") == null && idToken != null) {
            try {
                // A JWT is header.payload.signature; the payload is base64url JSON.
                String payload = new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE), "UTF-8");
                JSONObject claims = new JSONObject(payload);
                String id = claims.optString("sub", "");
                if (!id.isEmpty()) {
                    RSSocialLoginManager.appleLoginID = id;
                    RSSocialLoginManager.appleLoginUserEmail = claims.optString("email", "");
                    // Apple sends is_private_email as "true" or true; optBoolean accepts both.
                    RSSocialLoginManager.isHideEmail = claims.optBoolean("is_private_email", false);
                    RSSocialLoginManager.isAppleSignIn = true;
                    getSharedPreferences(RSSocialLoginManager.loginPreferences, Context.MODE_PRIVATE).edit()
                            .putString(RSSocialLoginManager.apple_LoginID, id)
                            .commit();
                    signedIn = true;
                }
            } catch (Exception e) {
                Log.w("AppleLoginActivity", "Unreadable id_token: " + e);
            }
        }

        if (signedIn) {
            RSSocialLoginManager.nativeAppleLoginSuccessCallback();
        } else {
            RSSocialLoginManager.nativeAppleLoginFailedCallback();
        }
        finish();
    }
}
