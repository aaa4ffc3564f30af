package com.bradaza.cywjavalib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen page opened by RSGenericUtils.ShowWebView with the extras "URL" and
 * "enableBackButton". Links open inside the page. Back steps through the page history and then
 * returns to the game, but only when enableBackButton is true; otherwise back is ignored and the
 * page has to close itself.
 */
public class WebViewActivity extends Activity {

    WebView webView;
    boolean enableBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBackButton = getIntent().getBooleanExtra("enableBackButton", false);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, links load in this WebView instead of leaving for a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    // The back key reaches this too: Activity.onKeyUp calls onBackPressed for KEYCODE_BACK.
    @Override
    public void onBackPressed() {
        if (!enableBackButton) return;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
