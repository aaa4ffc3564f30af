package com.bradaza.cywjavalib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/// A WebView to load the Support Ticket. If user clicks close button from the UI this clss will close the WebView.
public class SupportTicketView extends WebViewClient {

    static WebView webView;
    static String URL;

    /**
     * The flag is cleared at once, so LoadViewWith can run again before the UI-thread teardown
     * finishes. Teardown removes the layout listener first so it cannot fire on a nulled webView.
     * It also detaches the view before destroy(), which WebView requires.
     */
    public static void DestroyView() {
        RSGenericUtils.isSupportTicketActive = false;

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) CYWUtil.GetInstance().GetContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = ((CYWActivity) CYWUtil.GetInstance().GetContext()).getCurrentFocus();
                if (imm.isAcceptingText() && focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                if(webView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        webView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                    } else {
                        webView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
                    }
                    ViewGroup view = (ViewGroup) webView.getParent();
                    if (view != null) view.removeView(webView);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.stopLoading();
                    webView.removeAllViews();
                    webView.clearCache(true);
                    webView.destroyDrawingCache();
                    webView.destroy();
                    webView = null;
                }
            }
        });
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        // Any URL containing "webViewCall" is the page's signal to close.
        if (url.contains("webViewCall")) {
            DestroyView();
            CYWActivity._activity.HideSystemUI();
            return false;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    private static ViewTreeObserver.OnGlobalLayoutListener listener;
    public static void LoadViewWith(String _url) {
        // The flag is set before posting to the UI thread, so repeated calls before the view
        // exists are ignored until DestroyView.
        if (RSGenericUtils.isSupportTicketActive) return;
        URL = _url;
        RSGenericUtils.isSupportTicketActive = true;

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {

                Display display = ((CYWActivity) CYWUtil.GetInstance().GetContext()).getWindowManager().getDefaultDisplay();
                Point size = new Point();
                // On API 17+ the real size includes the system bars, so the view covers the full
                // screen.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealSize(size);
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                    display.getSize(size);
                } else {
                    // This is Deprecated but used for older versions
                    size.x = display.getWidth();
                    size.y = display.getHeight();
                }
                int width = size.x;
                int height = size.y;

                webView = new WebView(CYWUtil.GetInstance().GetContext());
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                // define JavaScriptInterface as JavaScript Interface class.
                WebViewClient client = new SupportTicketView();
                // Before API 17 page script could reach every public method of the object, so it is
                // only bridged where just annotated methods are exposed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    webView.addJavascriptInterface(client, "JSInterface"); // define JavaScript objectName to use this interfacein webview
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                webView.requestFocus();


                webView.setWebViewClient(client);
                webView.setFocusable(true);
                webView.requestFocus(View.FOCUS_DOWN);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                ((CYWActivity) CYWUtil.GetInstance().GetContext()).addContentView(webView,  lp);
                listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        CheckHeightDifference();
                    }
                };
                webView.loadUrl(URL);
                // The listener is added once the view is in the hierarchy; DestroyView removes
                // this exact instance.
                webView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            }
        });
    }


    private static int mLastHeightDifference;
    /**
     * Shrinks the view when the soft keyboard covers more than a third of the root height, and
     * restores full height otherwise. Example: root 1920 and visible frame 1000 give a difference
     * of 920, which exceeds 640, so the height becomes 1000. mLastHeightDifference skips the
     * relayout when nothing changed, since requestLayout triggers another global layout.
     */
    private static void CheckHeightDifference(){
        Rect r = new Rect();
        // r will be populated with the coordinates of your view that area still visible.
        webView.getWindowVisibleDisplayFrame(r);

        int heightDiff = webView.getRootView().getHeight() - (r.bottom - r.top);
        if (heightDiff > webView.getRootView().getHeight()/3) { // if more than 1/3 of screen, its probably a keyboard..
            if(heightDiff != mLastHeightDifference) {
                // The cast relies on addContentView placing the view in a FrameLayout parent,
                // which converts the given layout params.
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) webView.getLayoutParams();
                p.height = webView.getRootView().getHeight() - heightDiff;
                webView.requestLayout();
                mLastHeightDifference = heightDiff;
            }
        } else if(heightDiff != mLastHeightDifference){
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) webView.getLayoutParams();
            p.height = webView.getRootView().getHeight();
            webView.requestLayout();
            mLastHeightDifference = heightDiff;
        }
    }


}
