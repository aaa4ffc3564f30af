/*
 * Hosts one web-based game screen on top of the activity's content. The static CreateView loads a
 * subclass by class name, starts a local HTTP server over the app's files folder, adds a
 * RelativeLayout to the activity and lets the subclass load the page. State lives in static fields
 * shared with the one active instance held in currentScreen, so each public static call forwards
 * to that instance's protected hook and does nothing once it is null. View work is posted to the
 * UI thread, orientation notices go to native code, and JavaScript results reach one of three
 * native callbacks chosen by the lounge and mall flags. CreateView returns early while a screen is
 * open, so DestroyView must clear currentScreen before another CreateView can load anything.
 */
package com.bradaza.cywjavalib;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class NativeWebGameScreen implements BackgroundLoader
{
    /**
     * Values for mRequestedViewLayout. Any value other than linear gets full-size child params,
     * and only the default layout adds the caller's offset to the top margin.
     */
    final static int eDefautViewLayout        = 0; // default layout
    final static int eLinearViewLayout        = 1; // linear layout, use width & height passed on load view
    final static int eStackViewLayout         = 2; // stack layout, use full screen

    /**
     * Set by CreateView or UpdateWebviewSize. Height also drives the portrait top margin.
     */
    static int Width;
    static int Height;
    String URL = "";
    static RelativeLayout layout;
    /**
     * Params for children of layout: the exact Width and Height in the linear layout, full size
     * otherwise. ShowLoader reuses them to place the logo.
     */
    static RelativeLayout.LayoutParams childParams;
    static View hudView;
    static View hudBgView;
    /**
     * Kept so OrientationChanged can rebuild the same top margin that CreateView used.
     */
    static int offsetVal;
    private static ProgressBar spinner;
    private static BackgroundLoader backgroundLoader;
    /**
     * The only active screen. It is set by the static CreateView and cleared at the end of the
     * UI-thread teardown in DestroyViewImp.
     */
    private static NativeWebGameScreen currentScreen = null;
    private static ImageView logo;
    /**
     * True once ViewInitialized has run for the current load. While it is true, ShowLoader does
     * nothing.
     */
    static boolean gameShown;
    /**
     * Select which native callback JSCallBack and GameLoaded use. DestroyViewImp resets both.
     */
    static boolean jackpotLoungeView;
    static boolean loyaltyMallView;
    /**
     * Recorded at once by HideHUD and ShowHUD, so ShowView restores the HUD only when it was not
     * hidden on purpose.
     */
    static boolean hudVisible = true;
    static boolean mUseSecondaryHUD = false;
    static int mRequestedViewLayout = eDefautViewLayout;
    static boolean mEnableDualOrientation = false;
    static boolean callbackAdded = false;
    /**
     * Stopped on pause, restarted on resume and dropped on teardown.
     */
    private static SimpleWebServer mWebServer = null;
    /**
     * Per-instance choices from CreateView: which layout name GetHUDId builds, and whether
     * portrait needs the computed top margin.
     */
    boolean miPhoneXHUD = false;
    boolean nativeHudNeeded = false;

    /**
     * Looks up the layout resource by name: "native_hud", or "native_hudx" when miPhoneXHUD is
     * set, with mUseSecondaryHUD replacing either by "secondary_hud". Android's getIdentifier
     * returns 0 when the package has no such resource.
     */
    public int GetHUDId(){

        String hudName = "native_hud";
        if(miPhoneXHUD)
                hudName += "x";
        if(mUseSecondaryHUD)
            hudName = "secondary_hud";

        return CYWActivity._activity.getResources().getIdentifier(hudName, "layout", CYWActivity._activity.getPackageName());
    }

    /**
     * Short form: shows the native HUD and uses the default layout, with no secondary HUD and no
     * dual orientation.
     */
    public static void CreateView(final String className, String url, final int width, final int height, int offset, boolean shouldShowHudX)
    {
        CreateView(className, url, width, height, true, offset, shouldShowHudX, false, eDefautViewLayout, false);
    }

    /**
     * The three options are stored before the currentScreen check. A call made while a screen is
     * open therefore still changes the HUD choice, layout mode and rotation setting, then returns
     * without loading. The class must be a NativeWebGameScreen subclass with a public no-argument
     * constructor, and failures are only printed. If construction succeeds but setup throws,
     * currentScreen stays set and later calls are ignored until DestroyView.
     */
    public static void CreateView(final String className, final String url, final int width, final int height, boolean showNativeHud, int offset, boolean shouldShowHUDX, boolean shouldShowSecondaryHUD, int androidViewLayout, boolean enableDualOrientation)
    {
        mUseSecondaryHUD = shouldShowSecondaryHUD;
        mRequestedViewLayout = androidViewLayout;
        mEnableDualOrientation = enableDualOrientation;

        if (currentScreen != null)
            return;

        try
        {
            Log.i("NativeWebGameScreen", "Loading " + className);
            currentScreen = (NativeWebGameScreen)Class.forName(className).newInstance();
            currentScreen.CreateView(url, width, height, showNativeHud, offset, shouldShowHUDX);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the URL and shared sizes on the calling thread, posts the layout build to the UI
     * thread, then calls LoadGame straight away. When this runs off the UI thread, LoadGameImp can
     * therefore run before layout exists.
     */
    private void CreateView(final String url, final int width, final int height, boolean showNativeHud, final int offset, boolean shouldShowHUDX)
    {
        // The local pages under the app's files folder are served on port 8080. The server appends
        // the route to this path as is, so it ends in a separator.
        mWebServer = new SimpleWebServer(8080, CYWUtil.GetInstance().GetContext().getFilesDir().getAbsolutePath() + "/");
        mWebServer.start();
        RSGenericUtils.isWebGameActive = true;
        // For the local game page, everything after the "?" is encoded as one component. For
        // example "a=1&b=2" becomes "a%3D1%26b%3D2", so the page gets a single value rather than
        // separate parameters. Other URLs pass through unchanged.
        if(url.startsWith("http://localhost:8080/R7HTML/index.html?")) {
            String slotmachineURL = url.replace("http://localhost:8080/R7HTML/index.html?", "");

            try {
                slotmachineURL = URLEncoder.encode(slotmachineURL, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            URL = "http://localhost:8080/R7HTML/index.html?" + slotmachineURL;

        } else {
            URL = url;
        }
        Width = width;
        Height = height;
        miPhoneXHUD = shouldShowHUDX;
        nativeHudNeeded = showNativeHud;
        gameShown = false;
        offsetVal = offset;
        // Create the layout and load the slot machine URL
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Children are aligned to the bottom edge and centered horizontally in either
                // case.
                if (mRequestedViewLayout == eLinearViewLayout) {
                    childParams = new RelativeLayout.LayoutParams(width, height);
                } else {
                    childParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }
                childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                childParams.addRule(RelativeLayout.CENTER_HORIZONTAL );
                layout = new RelativeLayout(CYWUtil.GetInstance().GetContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Integer math for the portrait margin. Height 1136 gives moreVal 2, topVal 0 and
                // margin 0. Height 1300 gives moreVal 2, topVal 82 and margin 41. Below 568,
                // moreVal is 0 and the margin stays 0, which avoids dividing by zero.
                if(((CYWActivity) CYWUtil.GetInstance().GetContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && nativeHudNeeded) {

                    final int moreVal = Height / 568;
                    params.topMargin = 0;
                    if (moreVal != 0) {
                        final int topVal = (Height / moreVal) - 568;
                        params.topMargin = topVal / 2;
                    }
                }

                if (mRequestedViewLayout == eDefautViewLayout) {
                    params.topMargin = params.topMargin + offset;
                }

                CYWActivity activity = ((CYWActivity) CYWUtil.GetInstance().GetContext());
                // Adds the layout over the activity's existing content rather than replacing it.
                activity.addContentView(layout, params);
                RSNativeTransitionAdapter.PushCustomViewToFront();
            }
        });

        LoadGame();
    }

    /**
     * Called whenever the game needs to be loaded.
     */
    protected void LoadGameImp() {}

    /**
     * Called once the view has been initialized.
     */
    protected void ShowGame() {}
    /**
     * Does nothing before the static CreateView has set currentScreen.
     */
    protected static void LoadGame() {
        if (currentScreen == null)
            return;

        currentScreen.LoadGameImp();
    }

    /**
     * Ignored when no screen is open.
     */
    public static void Reload(final String urlReplace) {
        if (currentScreen==null) return;

        currentScreen.ReloadGameImp(urlReplace);
    }
    /**
     * Hook for Reload; does nothing in this class.
     */
    protected void ReloadGameImp(final String urlReplace){ }



    /**
     * Clears gameShown so the next ViewInitialized hides the loader and calls ShowGame again. The
     * hook is called on currentScreen, which need not be this instance.
     */
    protected void RemoveGame() {
        if (currentScreen==null) return;

        gameShown = false;
        currentScreen.RemoveGameImp();
    }
    /**
     * Hook; does nothing in this class.
     */
    protected void RemoveGameImp() {}

    /**
     * The orientation timer is cancelled even when no screen is open, so polling stops after
     * teardown.
     */
    public static void DestroyView()
    {
        if(mUpdateTimer != null)
            mUpdateTimer.cancel();

        if(currentScreen == null)
            return;
        currentScreen.DestroyViewImp();

    }

    /**
     * Only the two flags are cleared on the calling thread. The rest runs on the UI thread and is
     * skipped entirely when layout is null there.
     */
    private void DestroyViewImp()
    {
        jackpotLoungeView = false;
        loyaltyMallView = false;
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(layout == null)
                    return;
                RSGenericUtils.isWebGameActive = false;
                // Dropped once stopped, so a later onResume does not start it again without a screen.
                if(mWebServer != null)
                    mWebServer.stop();
                mWebServer = null;

                // RemoveGame runs before the views are removed, so the subclass hook can still
                // reach them in the layout.
                RemoveGame();
                HideLoader();
                layout.removeAllViews();

                if (layout != null)
                {
                    if (layout.getParent() != null)
                        ((ViewGroup)layout.getParent()).removeView(layout);
                    layout = null;
                }

                childParams = null;
                // Cleared last; from here a new CreateView can proceed.
                currentScreen = null;
            }
        });

    }

    /**
     * The null check happens on the UI thread, so a config that arrives after teardown is dropped.
     */
    public static void SetSlotMachineConfig(final String jsQuery){
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (currentScreen==null) return;

                currentScreen.PostConfig(jsQuery);
            }
        });

    }

    protected void PostConfig(final String jsQuery){

    };

    /**
     * Any nonzero status sends true and zero sends false. The message is a JavaScript object
     * literal string handed to PostMessage, which does nothing in this class.
     */
    public static void SetVolume(final int status) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                if (currentScreen == null) return;
                if (status!=0)
                {
                    currentScreen.PostMessage("{ event: 'volume', volume: true }");
                }
                else
                {
                    currentScreen.PostMessage("{ event: 'volume', volume: false }");
                }
            }
        });
    }

    /**
     * Same mapping as SetVolume, with the 'music_volume' event.
     */
    public static void SetMusicVolume(final int status) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                if (currentScreen == null) return;
                if (status!=0)
                {
                    currentScreen.PostMessage("{ event: 'music_volume', volume: true }");
                }
                else
                {
                    currentScreen.PostMessage("{ event: 'music_volume', volume: false }");
                }
            }
        });
    }

    /**
     * Same mapping as SetVolume, with the 'sfx_volume' event.
     */
    public static void SetSFXVolume(final int status) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                if (currentScreen == null) return;
                if (status!=0)
                {
                    currentScreen.PostMessage("{ event: 'sfx_volume', volume: true }");
                }
                else
                {
                    currentScreen.PostMessage("{ event: 'sfx_volume', volume: false }");
                }
            }
        });
    }

    /**
     * Passes the message unchanged to PostMessage on the UI thread.
     */
    public static void PostMessagesToRSMachine(final String message){

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (currentScreen==null) return;
                currentScreen.PostMessage(message);
            }
        });

    }

    protected void PostMessage(final String message){
    }

    /**
     * hudVisible is set before the view change is posted, so a ShowView queued meanwhile already
     * sees the new value.
     */
    public static void HideHUD()
    {
        hudVisible = false;
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(hudView != null)
                    hudView.setVisibility(View.GONE);
            }
        });
    }

    public static void ShowHUD()
    {
        hudVisible = true;
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(hudView != null)
                    hudView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Slides the HUD 200 pixels up over two seconds without touching its visibility or hudVisible.
     * ShowHUDWithTransition animates translationY back to 0. The hudView check happens at call
     * time, before posting.
     */
    public static void HideHUDWithTransition()
    {
        if(hudView != null)
        {
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(hudView, "translationY", -200);
                    animation.setDuration(2000);
                    animation.start();
                }
            });
        }
    }

    public static void ShowHUDWithTransition()
    {
        if(hudView != null)
        {
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(hudView, "translationY", 0);
                    animation.setDuration(2000);
                    animation.start();
                }
            });
        }
    }

    /**
     * The logo and spinner are created only when their fields are null, so repeated calls never
     * add them twice. The 1 ms alpha animation makes them appear almost at once.
     */
    protected static void ShowLoader()
    {
        if(!gameShown) {
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                public void run() {

                    if (layout == null)
                        return;
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setDuration(1);

                    if (logo == null) {
                        logo = new ImageView(CYWUtil.GetInstance().GetContext());

                        logo.setImageResource(CYWActivity._activity.getResources().getIdentifier("logo", "drawable", CYWActivity._activity.getPackageName()));
                        logo.setAnimation(anim);

                        try {
                            // childParams gives the logo the same size and bottom-center placement
                            // as the game view.
                            layout.addView(logo, childParams);
                        }catch(IllegalStateException ex){
                            Log.e("IllegalStateException", "logo already has parent");
                        }


                    }
                    if (spinner == null) {
                        spinner = new ProgressBar(CYWUtil.GetInstance().GetContext(), null, android.R.attr.progressBarStyle);
                        // The multiply filter tints the default spinner yellow. It sits 10 pixels
                        // above the bottom edge.
                        spinner.getIndeterminateDrawable().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
                        spinner.setAnimation(anim);
                        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        relParams.bottomMargin = 10;

                        try {
                            layout.addView(spinner, relParams);
                        }catch(IllegalStateException ex) {
                            Log.e("IllegalStateException", "spinner already has parent");
                        }

                    }

                }
            });

        }

    }

    /**
     * Removal is posted to the UI thread, while the fields are cleared on the calling thread so
     * the next ShowLoader builds new views.
     */
    protected static void HideLoader()
    {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(layout == null)
                    return;
                if (logo != null)
                    layout.removeView(logo);
                if (spinner != null)
                    layout.removeView(spinner);
            }
        });
        logo = null;
        spinner = null;
    }

    /**
     * Hides the layout and HUD without removing them and leaves hudVisible unchanged, so ShowView
     * can restore the previous state.
     */
    public static void HideView()
    {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(layout != null)
                    layout.setVisibility(View.GONE);

                if(hudView != null)
                    hudView.setVisibility(View.GONE);

                if(currentScreen != null)
                    currentScreen.HideViewImp();
            }
        });
    }

    protected void HideViewImp()
    {
    }

    /**
     * Unlike the other view calls, this acts on the calling thread without posting.
     */
    public static void SetLogoVisible(){
         if(logo != null){
             logo.setVisibility(View.VISIBLE);
         }
    }

    public static void ShowView()
    {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(layout != null)
                    layout.setVisibility(View.VISIBLE);

                // The HUD returns only if HideHUD has not been called since the last ShowHUD.
                if(hudView != null && hudVisible) {
                    hudView.setVisibility(View.VISIBLE);
                }

                if(currentScreen != null)
                    currentScreen.ShowViewImp();
            }
        });
    }

    protected void ShowViewImp()
    {
    }

    /**
     * Restarts the server that onPause stopped, then lets the subclass resume.
     */
    public static void onResume()
    {
        if (mWebServer!=null)
            mWebServer.start();

        if(currentScreen != null)
            currentScreen.onResumeImp();

    }

    protected void onResumeImp()
    {

    }

    /**
     * Page requests to the local server fail until onResume starts it again.
     */
    public static void onPause()
    {
        if (mWebServer!=null)
            mWebServer.stop();

        if(currentScreen != null)
            currentScreen.onPauseImp();
    }

    protected void onPauseImp()
    {

    }

    /**
     * Creates the loader by a fixed class name and hands it the URL only when none exists. While
     * one is loaded, further URLs are ignored until UnloadURLInBackground clears it. A failed
     * lookup is printed and leaves backgroundLoader null, so a later call tries again.
     */
    public static void LoadURLInBackground(final String url)
    {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(backgroundLoader == null)
                {
                    try
                    {
                        backgroundLoader = (BackgroundLoader)Class.forName("com.bradaza.cywjavalib.ChromeWebGameView").newInstance();
                        backgroundLoader.LoadURLInBackgroundImp(url);

                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                    catch (InstantiationException e)
                    {
                        e.printStackTrace();
                    }
                    catch (ClassNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * Clearing the field lets the next LoadURLInBackground create a fresh loader.
     */
    public static void UnloadURLInBackground()
    {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(backgroundLoader != null)
                {
                    backgroundLoader.UnloadURLInBackgroundImp();
                    backgroundLoader = null;
                }
            }
        });

    }

    /**
     * Forwards to ClearGCImp on the UI thread; it has no effect in this class.
     */
    public static void ClearGC()
    {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(currentScreen != null)
                    currentScreen.ClearGCImp();
            }
        });
    }

    protected void ClearGCImp()
    {
    }

    public static void ViewInitialized()
    {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Runs once per load. gameShown is reset by CreateView and RemoveGame. A report
                // that arrives after DestroyView finds no screen and does nothing.
                if(!gameShown && currentScreen != null) {
                    gameShown = true;
                    HideLoader();
                    currentScreen.ShowGame();

                }
            }
        });

    }

    /**
     * Only records the flag; it takes effect at the next GameLoaded or JSCallBack.
     */
    public static void SetJackpotLoungeView(boolean view)
    {
        jackpotLoungeView = view;
    }

    /**
     * Hides the HUD for either value of view, including false.
     */
    public static void SetLoyaltyMallView(boolean view)
    {
        loyaltyMallView = view;
        HideHUD();
    }

    /**
     * Ignored unless CreateView enabled dual orientation and no Disable call has turned it off
     * since. The margin uses the isPortraitOrientation argument rather than the activity's
     * requested orientation. The view work runs on the calling thread.
     */
    public static void OrientationChanged(Configuration newConfig, final boolean isPortraitOrientation)
    {
        if (!mEnableDualOrientation)
            return;

        if(layout != null) {
            // Same math as CreateView: Height 1300 in portrait with a native HUD again gives 41
            // before the offset.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            if(isPortraitOrientation && currentScreen.nativeHudNeeded) {

                final int moreVal = Height / 568;
                params.topMargin = 0;
                if (moreVal != 0) {
                    final int topVal = (Height / moreVal) - 568;
                    params.topMargin = topVal / 2;
                }
            }

            if (mRequestedViewLayout == eDefautViewLayout) {
                params.topMargin = params.topMargin + offsetVal;
            }

            // Detaching and re-adding the layout applies the new params. The new configuration is
            // then dispatched to it and to the HUD.
            if(layout.getParent() != null)
                ((ViewGroup)layout.getParent()).removeView(layout);

            CYWActivity activity = ((CYWActivity) CYWUtil.GetInstance().GetContext());
            activity.addContentView(layout, params);
            layout.dispatchConfigurationChanged(newConfig);

        }

        if(hudView != null)
        {
            hudView.dispatchConfigurationChanged(newConfig);
        }

        if(currentScreen != null)
        {
            currentScreen.OrientationChangeImp(newConfig, isPortraitOrientation);
        }

        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnGLThread(new Runnable()
        {
            public void run()
            {
                // Runs on the GL thread rather than the UI thread.
                nativeOrientationChanged(isPortraitOrientation);
            }
        });

        // Cancelling any earlier timer means only one poll runs. Every 10 ms for up to 3 s, it
        // looks for the view named "PrimaryCurrency". Once found, it posts
        // nativeHUDOrientationChanged and clears timerRunning so later ticks do nothing. onFinish
        // makes one last attempt; if the view never appears, the native side is not told.
        if(mUpdateTimer != null)
            mUpdateTimer.cancel();
        timerRunning = true;
        mUpdateTimer = new CountDownTimer(3000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(timerRunning) {
                    CYWActivity activity = ((CYWActivity) CYWUtil.GetInstance().GetContext());
                    CYWTextView primary = activity.findViewById(activity.getResources().getIdentifier("PrimaryCurrency", "id", activity.getPackageName()));
                    if (primary != null) {
                        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeHUDOrientationChanged();
                                timerRunning = false;
                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                if(timerRunning) {
                    CYWActivity activity = ((CYWActivity) CYWUtil.GetInstance().GetContext());
                    CYWTextView primary = activity.findViewById(activity.getResources().getIdentifier("PrimaryCurrency", "id", activity.getPackageName()));
                    if (primary != null) {
                        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeHUDOrientationChanged();
                                timerRunning = false;
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Lets the sensor pick any orientation, but only while dual orientation is enabled.
     */
    public static void EnableAutoRotate() {
        if (!mEnableDualOrientation)
            return;

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Locks to sensor-driven landscape. Clearing the flag makes OrientationChanged and
     * EnableAutoRotate do nothing until a CreateView sets it again.
     */
    public static void DisableAutoRotate() {
        mEnableDualOrientation = false;
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Size and childParams change on the calling thread, but existing views are not resized here.
     * That is left to UpdateWebviewSizeImp on the UI thread.
     */
    public static void UpdateWebviewSize(int newWidth, int newHeight) {
        Width = newWidth;
        Height = newHeight;

        if (mRequestedViewLayout == eLinearViewLayout ) {
            childParams = new RelativeLayout.LayoutParams(Width, Height);
        } else {
            childParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(currentScreen != null) {
                    currentScreen.UpdateWebviewSizeImp();
                }
            }
        });

    }

    protected void UpdateWebviewSizeImp() {

    }

    protected void OrientationChangeImp(Configuration newConfig, boolean isPortraitOrientation)
    {
    }

    /**
     * Like DisableAutoRotate, but locks to sensor-driven portrait.
     */
    public static void DisableAutoRotateOnPortrait() {
        mEnableDualOrientation = false;
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Started by OrientationChanged and cancelled by DestroyView or the next OrientationChanged.
     */
    private static CountDownTimer mUpdateTimer;
    static boolean timerRunning = false;

    /**
     * Implemented in native code. Calls made from this class come from the UI thread, except
     * nativeOrientationChanged, which goes through the GL thread.
     */
    public static native void nativeHUDOrientationChanged();
    public static native void nativeOrientationChanged(boolean isPortraitOrientation);
    public static native void nativeLoungeJSCallBack(String jsResult);
    public static native void nativeJSCallBack(String jsResult);
    public static native void nativeLoyaltyMallJSCallBack(String jsResult);
    public static native void nativeGameLoaded();
    public static native void nativeLoungeLoaded();
    public static native void nativeHandleRenderProcessGone();

    /**
     * Reports a finished load on the UI thread: to the lounge callback when jackpotLoungeView is
     * set, and to the game callback otherwise. The mall flag is not consulted.
     */
    protected void GameLoaded() {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(jackpotLoungeView)
                {
                    nativeLoungeLoaded();
                } else {
                    nativeGameLoaded();
                }
            }
        });
    }

    /**
     * The lounge flag wins over the mall flag. With neither set, the result goes to the general
     * callback.
     */
    protected static void JSCallBack(final String jsResult) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {

                if(jackpotLoungeView)
                {
                    nativeLoungeJSCallBack(jsResult);
                }
                else if (loyaltyMallView)
                {
                    nativeLoyaltyMallJSCallBack(jsResult);
                }
                else
                    nativeJSCallBack(jsResult);

            }
        });
    }

    protected static class NativeWebViewJavaScriptInterface {

        @JavascriptInterface
        public void Callback(final String result) {
            // Results arriving after DestroyView has cleared the screen are dropped.
            if (currentScreen==null) return;

            NativeWebGameScreen.JSCallBack(result);
        }

    }


}
