/*
 * Hosts an HTML5 game in a single static WebView. The WebView sits in a RelativeLayout laid over
 * the activity's content, with an optional native HUD inflated from a layout resource. CreateView
 * fixes up the URL and size, builds the layout on the UI thread and calls LoadGame. LoadGameImp
 * configures the WebView and a client that injects a window message listener, which forwards
 * messages to the "interOps" bridge. On the first page show of each load, that client hides the
 * loader and calls ShowGame, which attaches the HUD and the WebView. RemoveGameImp,
 * onRenderProcessGone and ReloadGameImp tear down or rebuild that shared view, and every view
 * change is posted to the UI thread.
 */
package com.bradaza.cywjavalib;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChromeWebGameView extends NativeWebGameScreen {
    /**
     * Shared by all instances. Null means no game view exists: LoadGameImp creates it, while
     * RemoveGameImp and a lost renderer destroy it.
     */
    static WebView mNativeWebView = null;
    /**
     * Loaded off-screen by LoadURLInBackgroundImp and never added to the layout. It is kept apart
     * from the game view so that each can be torn down on its own.
     */
    static WebView mTempWebView = null;

    // The game reads the shown HUD's height, in pixels, once it has been laid out.
    private static final View.OnLayoutChangeListener hudHeightListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Height is bottom minus top, so a HUD laid out from 0 to 120 reports 120.
            RSGenericUtils.mNativeHUDHeight = bottom - top;
        }
    };

    /**
     * Same as the four-argument form, with the native HUD turned on.
     */
    public void CreateView(final String url, final int width, final int height)
    {
        CreateView(url,width,height,true);
    }

    public void CreateView(final String url, final int width, final int height, boolean enableNativeHud)
    {
        CYWUtil.GetInstance().GetContext().getFilesDir().getAbsolutePath();
        // Clearing the HUD makes ShowGame inflate a fresh one for this game.
        hudView = null;
        RSGenericUtils.isWebGameActive = true;

        // For this local prefix, everything after '?' is percent-encoded as one string, so
        // "a=1&b=2" becomes "a%3D1%26b%3D2" and the page sees it as one opaque value. If encoding
        // throws, the raw query is kept.
        if(url.startsWith("http://localhost:8080/R7HTML/index.html?"))
        {
            String query = url.replace("http://localhost:8080/R7HTML/index.html?", "");
            try
            {
                query = URLEncoder.encode(query, "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            query = "http://localhost:8080/R7HTML/index.html?"+query;
            this.URL = query;
        }
        else
        {
            this.URL = url;
        }

        this.Width =width;
        this.Height = height;
        nativeHudNeeded = enableNativeHud;

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The game view gets the requested size, docked at the bottom and centred
                // horizontally. In the default layout the HUD reuses these params too.
                childParams = new RelativeLayout.LayoutParams(width, height);
                childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                childParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // The layout is created once and reused across games. LoadGameImp returns early
                // while it is still null.
                if(layout == null)
                {
                    layout = new RelativeLayout(CYWUtil.GetInstance().GetContext());
                }

                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                // In portrait, the top margin centres a 568-unit design height. Height 1300 gives
                // norm 2 and margin (650-568)/2 = 41. Any height below 568 gives norm 0, so the
                // margin stays 0 and there is no division by zero.
                if (((CYWActivity) CYWUtil.GetInstance().GetContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                {
                    int portraitHeightNorm = Height / 568;

                    layoutParam.topMargin = 0;

                    if(portraitHeightNorm != 0)
                        layoutParam.topMargin = ((Height/portraitHeightNorm) - 568)/2;
                }

                ((CYWActivity) CYWUtil.GetInstance().GetContext()).addContentView(layout, layoutParam);
            }
        });

        LoadGame();
    }

    /**
     * Runs once per page load, guarded by gameShown. The HUD goes in before the WebView, and the
     * HUD is then brought back to the front.
     */
    @Override
    protected void ShowGame()
    {
        if(layout != null)
        {
            if(mNativeWebView!= null)
            {
                if(nativeHudNeeded)
                {
                    if( nativeHudNeeded )
                    {
                        int hudId = GetHUDId();

                        // The HUD is inflated only once per game. The optional background HUD is
                        // looked up by name, and getIdentifier returns 0 when the game has no such
                        // layout.
                        if(hudView == null)
                        {
                            hudView = CYWActivity._activity.getLayoutInflater().inflate(hudId, null);
                            hudView.addOnLayoutChangeListener(hudHeightListener);

                            //checking whether 'native_hud_bg' is available for this GAME - if available we need to display it
                            int bgHudId = CYWActivity._activity.getResources().getIdentifier("native_hud_bg", "layout",
                                CYWActivity._activity.getPackageName());

                            if(bgHudId != 0) //game webview has bg implemented
                            {
                                hudBgView = CYWActivity._activity.getLayoutInflater().inflate(bgHudId, null);
                            }
                        }

                        // In a non-default layout the HUD, and its background if any, span the
                        // full width at the top of the layout. In the default layout the HUD
                        // shares the game view's bottom-docked params.
                        if( mRequestedViewLayout != eDefautViewLayout)
                        {
                            layout.addView(hudView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                            if(hudBgView != null)
                                layout.addView(hudBgView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        }
                        else
                            layout.addView(hudView,childParams);

                        // Once the HUD is in the layout, its buttons start disabled.
                        RSGenericUtils.DisableAllButtons();

                        // A HUD hidden before the game loaded stays hidden after being re-added.
                        if(!hudVisible)
                            hudView.setVisibility(View.GONE);
                    }

                    if (mRequestedViewLayout == eLinearViewLayout)
                    {
                        if(hudBgView != null)
                        {
                            //Places the web view below the HUD background view
                            childParams.addRule(RelativeLayout.BELOW,hudBgView.getId());
                        }
                    }


                }

                // The WebView is added after the HUD, so it draws on top until bringToFront lifts
                // the HUD again.
                layout.addView(mNativeWebView,childParams);

                if (nativeHudNeeded)
                {
                    if (hudView != null)
                        hudView.bringToFront();
                }
            }

            // Runs even when no WebView exists, as long as the layout does.
            GameLoaded();
        }
    }

    /**
     * Reuses the static WebView if one already exists, so settings, the bridge and the client are
     * applied to it again on each load.
     */
    @Override
    public void LoadGameImp() {

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(layout == null)
                {
                    return;
                }

                NativeWebViewJavaScriptInterface myJavaScriptInterface = new NativeWebViewJavaScriptInterface();

                if(mNativeWebView == null) {
                    mNativeWebView = new WebView(CYWUtil.GetInstance().GetContext());
                }

                // On API 26 and later, renderer priority is bound to the app's, and that priority
                // is waived while the view is not visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    mNativeWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);


                WebSettings webSettings = mNativeWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAppCacheEnabled(true);

                // The name "interOps" must match window.interOps in the injected scripts, because
                // those scripts send every window message to its Callback.
                mNativeWebView.addJavascriptInterface(myJavaScriptInterface, "interOps");
                mNativeWebView.setVerticalScrollBarEnabled(false);
                mNativeWebView.setHorizontalScrollBarEnabled(false);

                // On the first injection per load, the view fades in from 30% to full opacity over
                // 100 ms.
                final Animation in = new AlphaAnimation(0.3f, 1.0f);
                in.setInterpolator(new  DecelerateInterpolator());
                in.setDuration(100);
                mNativeWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        
                        // Both this callback and onPageCommitVisible run the injection, and
                        // callbackAdded keeps it to one listener per load, whichever fires first.
                        // The listener forwards each message to Callback, with strings as they are
                        // and other values JSON-stringified. It then answers a "clientOrigin"
                        // config message with a broadcastToCasino reply to the sender's origin.
                        // Forwarding happens before JSON.parse, so even non-JSON data reaches
                        // Callback.
                        if (!callbackAdded) {
                            mNativeWebView.loadUrl("javascript:( function () { function createURL(event) { if (typeof event.data === 'string') {window.interOps.Callback(event.data); } else {window.interOps.Callback(JSON.stringify(event.data)); } var gameOrigin = event.origin; var gameSource = event.source; var dataJSON = JSON.parse(event.data); if (dataJSON && dataJSON.configData == \"clientOrigin\"){gameSource.postMessage(JSON.stringify({ msgId: \"broadcastToCasino\", status: true }),gameOrigin);} } window.addEventListener('message', createURL , false); } ) ()",null);
                            mNativeWebView.setAnimation(in);

                            callbackAdded = true;
                        }
                        
                        // The game is revealed only on the first show after a load, and not in the
                        // jackpot lounge view.
                        if(!gameShown && !jackpotLoungeView)
                        {
                            gameShown = true;
                            HideLoader();
                            ShowGame();
                        }
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        if(jackpotLoungeView)
                            SetLogoVisible();

                        // Clearing callbackAdded lets the next commit or finish callback inject
                        // the listener into the new page.
                        if (callbackAdded) {
                            callbackAdded = false;
                            mNativeWebView.loadUrl("javascript:( function () { function createURL(event) {  if (typeof event.data === 'string') {window.interOps.Callback(event.data); } else {window.interOps.Callback(JSON.stringify(event.data)); } window.removeEventListener('message', createURL , false); } ) ()",null);
                        }

                        // The loader appears at every page start. It is hidden only on the first
                        // show of a load.
                        ShowLoader();
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageCommitVisible(WebView view, String url) {
                        
                        // Same injection as in onPageFinished. On devices where the commit
                        // callback comes first, this is the one that installs the listener.
                        if (!callbackAdded) {
                            mNativeWebView.loadUrl("javascript:( function () { function createURL(event) { if (typeof event.data === 'string') {window.interOps.Callback(event.data); } else {window.interOps.Callback(JSON.stringify(event.data)); } var gameOrigin = event.origin; var gameSource = event.source; var dataJSON = JSON.parse(event.data); if (dataJSON && dataJSON.configData == \"clientOrigin\"){gameSource.postMessage(JSON.stringify({ msgId: \"broadcastToCasino\", status: true }),gameOrigin);} } window.addEventListener('message', createURL , false); } ) ()",null);
                            mNativeWebView.setAnimation(in);

                            callbackAdded = true;
                        }
                        
                        if(!gameShown && !jackpotLoungeView)
                        {
                            gameShown = true;
                            HideLoader();
                            ShowGame();
                        }
                        super.onPageCommitVisible(view, url);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {

                         super.onLoadResource(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                        super.onReceivedError(view,request,error);
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                        super.onReceivedHttpError(view,request,errorResponse);
                    }

                    // Returning false lets the system handle the lost renderer, which terminates
                    // the app. Returning true means this code has removed and destroyed the dead
                    // view itself.
                    @Override
                    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

                        // Chromium, renderer crashed or was killed by the system
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        {
                            RSGenericUtils.nativeTrackErrorMessage("onRenderProcessGone", "Build.VERSION.SDK_INT < Build.VERSION_CODES.O " + URL);
                            return false;
                        }
                        super.onRenderProcessGone(view, detail);
                        // If the renderer did not crash, the system killed it to reclaim memory,
                        // and it is reported as out of memory.
                        if (!detail.didCrash()) {
                            RSGenericUtils.nativeTrackErrorMessage("onRenderProcessGone", "RAM Out Of Memory " + URL);
                        } else {
                            RSGenericUtils.nativeTrackErrorMessage("onRenderProcessGone", "System Error " + URL);
                        }

                        // Clearing the static view makes ReloadGameImp take its rebuild branch
                        // later.
                        if (mNativeWebView != null) {
                            layout.removeView(mNativeWebView);
                            mNativeWebView.destroy();
                            mNativeWebView = null;
                            nativeHandleRenderProcessGone();
                        }
                        return true;
                    }
                });

                // The flags are reset right after loadUrl, which is still safe, because the client
                // callbacks are delivered later on this same UI thread.
                mNativeWebView.loadUrl(URL,null);
                mNativeWebView.setBackgroundColor(Color.TRANSPARENT);
                mNativeWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                gameShown = false;
                callbackAdded = false;
            }
        });
    }

    @Override
    protected void RemoveGameImp() {
        // gameShown is cleared at once on the caller's thread, and the view teardown is queued for
        // the UI thread.
        gameShown = false;

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(layout == null)
                {
                    return;
                }
                // This removes the HUD, its background and the WebView, but the layout itself
                // stays attached to the activity for reuse.
                layout.removeAllViews();

                if(mNativeWebView != null) {
                    mNativeWebView.stopLoading();

                    mNativeWebView.setSoundEffectsEnabled(false);

                    mNativeWebView.removeAllViews();
                    mNativeWebView.destroy();
                    mNativeWebView = null;
                }

                //clear hud view - so that next game webview will generate new hud
                hudView = null;
                // Visibility goes back to the default, so the next game's HUD shows unless it is
                // hidden again.
                hudVisible = true;
            }
        });
    }

    @Override
    public void LoadURLInBackgroundImp(String url) {
        // Each call creates a new off-screen view with JavaScript and DOM storage turned on.
        mTempWebView = new WebView(CYWUtil.GetInstance().GetContext());
        mTempWebView.getSettings().setJavaScriptEnabled(true);
        mTempWebView.getSettings().setDomStorageEnabled(true);
        mTempWebView.loadUrl(url);
    }

    @Override
    public void UnloadURLInBackgroundImp() {
        if(mTempWebView != null) {
            mTempWebView.stopLoading();

            mTempWebView.setSoundEffectsEnabled(false);

            // false clears only the in-memory cache and keeps disk files. The blank page is loaded
            // before destroy.
            mTempWebView.clearCache(false);

            mTempWebView.loadUrl("about:blank");

            mTempWebView.removeAllViews();
            mTempWebView.destroy();
            mTempWebView = null;
        }
    }

    @Override
    public void ClearGCImp() {

        // Passing false keeps the disk cache.
        if(mNativeWebView != null) //clear any accumulated cache data is any
            mNativeWebView.clearCache(false);
    }

    @Override
    public void HideViewImp()
    {
        if(mNativeWebView != null)
        {
            mNativeWebView.setVisibility(View.GONE);
        }
    }

    @Override
    public void ShowViewImp()
    {
        if(mNativeWebView != null)
        {
            mNativeWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResumeImp() {
        // Pauses and resumes both views in step with the activity.
        if(mNativeWebView != null)
        {
            mNativeWebView.onResume();
        }
        if(mTempWebView != null)
        {
            mTempWebView.onResume();
        }
    }

    @Override
    public void onPauseImp() {
        if(mNativeWebView != null)
        {
            mNativeWebView.onPause();
        }
        if(mTempWebView != null)
        {
            mTempWebView.onPause();
        }
    }

    @Override
    public void PostConfig(final String jsQuery)
    {
        if(mNativeWebView != null)
        {
            mNativeWebView.loadUrl("javascript:"+jsQuery,null);
        }
    }

    @Override
    public void PostMessage(final String message)
    {
        if(mNativeWebView != null)
        {
            // message is inserted as a JavaScript expression, stringified and posted to the page's
            // own window with target "*". The injected listener therefore also forwards it to
            // Callback.
            mNativeWebView.loadUrl("javascript:window.postMessage(JSON.stringify(" + message + "), \"*\");", null);
        }
    }

    /**
     * When the WebView was destroyed, for example after the renderer was lost, the old HUD is
     * dropped and the whole view is rebuilt through LoadGameImp. Otherwise the same view is
     * reloaded.
     */
    @Override
    protected void ReloadGameImp(final String mobileHTML5Url)
    {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(mNativeWebView == null) //if this is the case then we need to re initiate the game view
                {
                    try
                    {
                        // check for layout as it can be null when entering
                        // the background from a webgame
                        if (layout != null)
                        {
                            layout.removeView(hudView);
                            hudView = null;
                        }
                    }
                    catch (Exception exp)
                    {
                    }

                    LoadGameImp();
                    return;
                }

                // Loads a blank page first, so the reload fires fresh page callbacks and the
                // listener is injected again.
                mNativeWebView.loadUrl("about:blank");

                // Only a URL with exactly three '|' parts is rewritten: the first 10 characters of
                // the third part are replaced with mobileHTML5Url. "a|b|0123456789rest" becomes
                // "a|b|" + mobileHTML5Url + "rest", and that third part must be at least 10
                // characters long. An empty mobileHTML5Url reloads the URL unchanged.
                if(!mobileHTML5Url.isEmpty())
                {
                    String urlArray[] = URL.split("\\|");
                    if (urlArray.length == 3)
                    {
                        String lastItem = urlArray[2];
                        urlArray[2] = mobileHTML5Url + lastItem.substring(10);
                        URL = urlArray[0] + "|" + urlArray[1] + "|" + urlArray[2];
                    }
                }

                mNativeWebView.loadUrl(URL);
            }
        });
    }

    /**
     * Passes the new configuration to the WebView. It then re-inflates the HUD so that the layout
     * resource chosen for the new orientation is used. The background HUD is not re-added here.
     */
    @Override
    public  void OrientationChangeImp(Configuration newConfig, boolean isPortraitOrientation)
    {
        if (mNativeWebView != null)
        {
            mNativeWebView.dispatchConfigurationChanged(newConfig);
        }

        if (layout != null && mNativeWebView != null)
        {
            if (nativeHudNeeded)
            {
                if( nativeHudNeeded )
                {
                    int hudId = GetHUDId();

                    layout.removeView(hudView);
                    hudView = null;

                    if(hudView == null)
                    {
                        hudView = CYWActivity._activity.getLayoutInflater().inflate(hudId, null);
                        hudView.addOnLayoutChangeListener(hudHeightListener);
                    }

                    if( mRequestedViewLayout != eDefautViewLayout)
                        layout.addView(hudView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    else
                        layout.addView(hudView,childParams);

                    RSGenericUtils.DisableAllButtons();

                    if(!hudVisible)
                        hudView.setVisibility(View.GONE);
                }

                if (mRequestedViewLayout == eLinearViewLayout)
                {
                    // In the linear layout the game view is placed below the new HUD's id.
                    childParams.addRule(RelativeLayout.BELOW,hudView.getId());
                }
            }

            if (nativeHudNeeded)
            {
                if (hudView != null)
                    hudView.bringToFront();
            }
        }
    }

    /**
     * In the default layout, offsetVal is added to the current top margin on every call, so two
     * calls with 20 move it from 0 to 40. Re-adding the alignment rules does not stack them.
     */
    @Override
    public void UpdateWebviewSizeImp()
    {
        if(mNativeWebView != null) {

            if(mRequestedViewLayout == eDefautViewLayout)
            {
                childParams.topMargin += offsetVal;
            }


            childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            childParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            mNativeWebView.setLayoutParams(childParams);
        }
    }
}
