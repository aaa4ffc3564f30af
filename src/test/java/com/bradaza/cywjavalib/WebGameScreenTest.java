/*
 * Exercises NativeWebGameScreen with ChromeWebGameView as the game view. Each test creates the
 * screen, then plays the page's side by firing the WebView client callbacks and the "interOps"
 * JavaScript bridge by hand, and checks the HUD, the URLs loaded and the calls heard by
 * NativeGame. The screen keeps its state in static fields and runs a local HTTP server on port
 * 8080. For that reason hudShown resets the shared HUD state before each test, and destroyScreen
 * tears down both web views and waits until the port can be bound again.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

public class WebGameScreenTest extends GameTest {
    /**
     * The class name handed to CreateView, which creates the game view from it. The tests then
     * read that class's static WebView fields directly.
     */
    static final String GAME = "com.bradaza.cywjavalib.ChromeWebGameView";
    /**
     * A page on the local server. The localServer test shows that the server serves it from the
     * app's files folder under R7HTML.
     */
    static final String PAGE = "http://localhost:8080/R7HTML/index.html?";

    /**
     * The HUD visibility flag and the measured HUD height are static and outlive a test, so each
     * test starts from a visible HUD with no recorded height.
     */
    @Before
    public void hudShown() {
        NativeWebGameScreen.hudVisible = true;
        RSGenericUtils.mNativeHUDHeight = 0;
    }

    /**
     * Closes the screen and any background page, then requires port 8080 to be free again. A
     * server left running by one test would otherwise make the next CreateView fail to bind.
     */
    @After
    public void destroyScreen() throws Exception {
        NativeWebGameScreen.DestroyView();
        NativeWebGameScreen.UnloadURLInBackground();
        idle();
        assertTrue(portFreed());
    }

    /**
     * Tries to bind port 8080 up to 50 times, 20 ms apart, giving about one second. A successful
     * bind is closed at once by try-with-resources and counts as freed.
     */
    static boolean portFreed() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            try (ServerSocket s = new ServerSocket(8080)) {
                return true;
            } catch (IOException busy) {
            }
        }
        return false;
    }

    WebView web() {
        return ChromeWebGameView.mNativeWebView;
    }

    View hud() {
        return activity.findViewById(R.id.native_hud_root);
    }

    /**
     * Robolectric's WebView loads nothing, so the screen reaches its loaded state only when the
     * test fires onPageStarted and onPageFinished itself. The idle then runs whatever the screen
     * posts in response.
     */
    void finishPage() {
        shadowOf(web()).getWebViewClient().onPageStarted(web(), web().getUrl(), null);
        shadowOf(web()).getWebViewClient().onPageFinished(web(), web().getUrl());
        idle();
    }

    void show(String url) {
        NativeWebGameScreen.CreateView(GAME, url, 320, 568, 0, false);
        idle();
        finishPage();
    }

    @Test
    public void createViewLoadsThePageThenShowsTheGameWithItsHud() {
        // The query after "?" is URL-encoded before loading. For example, "bet=5&lines=20" becomes
        // "bet%3D5%26lines%3D20": '=' turns into %3D and '&' into %26.
        NativeWebGameScreen.CreateView(GAME, PAGE + "bet=5&lines=20", 320, 568, 0, false);
        idle();
        assertEquals(PAGE + "bet%3D5%26lines%3D20", shadowOf(web()).getLastLoadedUrl());
        // The HUD is inflated only once the page has finished loading, so before finishPage no
        // currency view exists.
        assertNull(activity.findViewById(R.id.PrimaryCurrency));
        finishPage();
        assertTrue(activity.findViewById(R.id.PrimaryCurrency) instanceof CYWTextView);
        assertNotNull(web().getParent());
        assertTrue(NativeGame.received("nativeGameLoaded"));

        NativeWebGameScreen.DestroyView();
        idle();
        // After DestroyView, a late ViewInitialized from the page must do nothing rather than
        // rebuild a screen.
        NativeWebGameScreen.ViewInitialized(); // the page's late report finds no screen
        idle();
        // In lounge mode, a finished page is not enough to show the HUD. The HUD appears only when
        // the page calls ViewInitialized, and the game then hears nativeLoungeLoaded instead of
        // nativeGameLoaded.
        NativeWebGameScreen.SetJackpotLoungeView(true);
        show("https://games.example/lounge");
        assertNull(hud());
        NativeWebGameScreen.ViewInitialized();
        idle();
        assertNotNull(hud());
        assertTrue(NativeGame.received("nativeLoungeLoaded"));
    }

    @Test
    public void shownHudStartsWithItsButtonsDisabledAndGivesItsHeight() {
        show("https://games.example/slot");
        // Advances the looper clock by 20 ms so that delayed HUD work has run before its height
        // and button states are read.
        idleFor(20);
        assertFalse(hud().findViewById(R.id.vip).isEnabled());
        assertTrue(hud().getHeight() > 0);
        assertEquals(hud().getHeight(), RSGenericUtils.ReturnNativeHUDHeight());
    }

    @Test
    public void messagesTravelBothWays() {
        show("https://games.example/slot");
        // The message text is wrapped verbatim into a javascript: URL as
        // window.postMessage(JSON.stringify(<text>), "*"). The caller must therefore pass valid
        // JavaScript.
        NativeWebGameScreen.PostMessagesToRSMachine("{ spin: 1 }");
        idle();
        assertEquals("javascript:window.postMessage(JSON.stringify({ spin: 1 }), \"*\");", shadowOf(web()).getLastLoadedUrl());
        // The volume setters send a boolean, not the level: 0 becomes false, while 1 and 2 both
        // become true.
        NativeWebGameScreen.SetVolume(0);
        idle();
        assertTrue(shadowOf(web()).getLastLoadedUrl().contains("{ event: 'volume', volume: false }"));
        NativeWebGameScreen.SetMusicVolume(2);
        idle();
        assertTrue(shadowOf(web()).getLastLoadedUrl().contains("{ event: 'music_volume', volume: true }"));
        NativeWebGameScreen.SetSFXVolume(1);
        idle();
        assertTrue(shadowOf(web()).getLastLoadedUrl().contains("{ event: 'sfx_volume', volume: true }"));
        NativeWebGameScreen.SetSlotMachineConfig("setBet(5)");
        idle();
        assertEquals("javascript:setBet(5)", shadowOf(web()).getLastLoadedUrl());

        // The page reaches native code through the object registered under "interOps". Calling
        // Callback on it directly plays the page.
        NativeWebGameScreen.NativeWebViewJavaScriptInterface page =
                (NativeWebGameScreen.NativeWebViewJavaScriptInterface) shadowOf(web()).getJavascriptInterface("interOps");
        // Which native callback a page message reaches depends on the lounge and mall flags at the
        // moment of the call. With neither flag it goes to nativeJSCallBack, with the lounge flag
        // to nativeLoungeJSCallBack, and with the mall flag to nativeLoyaltyMallJSCallBack. In
        // mall mode the HUD is also hidden.
        page.Callback("game");
        NativeWebGameScreen.SetJackpotLoungeView(true);
        page.Callback("lounge");
        NativeWebGameScreen.SetJackpotLoungeView(false);
        NativeWebGameScreen.SetLoyaltyMallView(true);
        page.Callback("mall");
        idle();
        assertTrue(NativeGame.received("nativeJSCallBack", "game"));
        assertTrue(NativeGame.received("nativeLoungeJSCallBack", "lounge"));
        assertTrue(NativeGame.received("nativeLoyaltyMallJSCallBack", "mall"));
        assertEquals(View.GONE, hud().getVisibility());
    }

    @Test
    public void hudViewLifecycleReloadRenderLossAndDestroy() throws Exception {
        show("https://games.example/slot");
        NativeWebGameScreen.HideHUD();
        idle();
        assertEquals(View.GONE, hud().getVisibility());
        NativeWebGameScreen.ShowHUD();
        // The transition variant does not change visibility; it slides the HUD up to a
        // translationY of -200. The 2100 ms idle lets the animation finish, and
        // ShowHUDWithTransition then brings it back to 0.
        NativeWebGameScreen.HideHUDWithTransition();
        idleFor(2100);
        assertEquals(View.VISIBLE, hud().getVisibility());
        assertEquals(-200f, hud().getTranslationY(), 0);
        NativeWebGameScreen.ShowHUDWithTransition();
        idleFor(2100);
        assertEquals(0f, hud().getTranslationY(), 0);

        NativeWebGameScreen.HideView();
        idle();
        assertEquals(View.GONE, web().getVisibility());
        assertEquals(View.GONE, hud().getVisibility());
        NativeWebGameScreen.ShowView();
        idle();
        assertEquals(View.VISIBLE, web().getVisibility());
        assertEquals(View.VISIBLE, hud().getVisibility());

        // Pausing the activity pauses the WebView and stops the local server. The loop checks that
        // the port is also released when a pause follows a resume so quickly that the server may
        // not yet have bound.
        controller.pause();
        assertTrue(shadowOf(web()).wasOnPauseCalled());
        assertTrue(portFreed());
        // A pause right after a resume, before the server has bound, frees the port too.
        for (int i = 0; i < 3; i++) {
            controller.resume().pause();
            assertTrue(portFreed());
        }
        controller.resume();
        assertTrue(shadowOf(web()).wasOnResumeCalled());

        // An empty argument reloads the URL the game was last shown with.
        NativeWebGameScreen.Reload("");
        idle();
        assertEquals("https://games.example/slot", shadowOf(web()).getLastLoadedUrl());

        WebView crashed = web();
        // When the renderer is lost, the screen reports an error labelled "System Error " plus the
        // current URL, tells the game, and destroys and detaches the dead WebView. A later
        // Reload("") builds a fresh one that loads the same URL and shares its parent with the
        // HUD.
        shadowOf(crashed).getWebViewClient().onRenderProcessGone(crashed, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        });
        idle();
        assertTrue(NativeGame.received("nativeTrackErrorMessage", "onRenderProcessGone", "System Error https://games.example/slot"));
        assertTrue(NativeGame.received("nativeHandleRenderProcessGone"));
        assertTrue(shadowOf(crashed).wasDestroyCalled());
        assertNull(crashed.getParent());
        NativeWebGameScreen.Reload("");
        idle();
        assertEquals("https://games.example/slot", shadowOf(web()).getLastLoadedUrl());
        finishPage();
        assertSame(web().getParent(), hud().getParent());

        WebView game = web();
        NativeWebGameScreen.DestroyView();
        idle();
        assertNull(activity.findViewById(R.id.PrimaryCurrency));
        assertTrue(shadowOf(game).wasDestroyCalled());
    }

    @Test
    public void dualOrientationRotatesAndResizes() {
        // This longer CreateView overload sets up the screen that the rest of the test rotates and
        // resizes.
        NativeWebGameScreen.CreateView(GAME, "https://games.example/slot", 320, 568, true, 0, false, false, 1, true);
        idle();
        finishPage();
        View before = hud();
        // Clearing the stored height means the later assertion proves that the HUD is measured
        // again after rotation, not left at its old value.
        RSGenericUtils.mNativeHUDHeight = 0;
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        idleFor(20);
        // Rotation rebuilds the HUD as a new view, which starts with its buttons disabled again.
        assertNotSame(before, hud());
        assertFalse(hud().findViewById(R.id.vip).isEnabled());
        assertTrue(RSGenericUtils.ReturnNativeHUDHeight() > 0);
        assertEquals(hud().getHeight(), RSGenericUtils.ReturnNativeHUDHeight());
        assertTrue(NativeGame.received("nativeOrientationChanged", true));
        assertTrue(NativeGame.received("nativeHUDOrientationChanged"));

        NativeWebGameScreen.EnableAutoRotate();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // Once DisableAutoRotateOnPortrait has locked the activity to portrait, EnableAutoRotate
        // leaves SENSOR_PORTRAIT in place. DisableAutoRotate then switches to SENSOR_LANDSCAPE.
        NativeWebGameScreen.DisableAutoRotateOnPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        NativeWebGameScreen.EnableAutoRotate();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        NativeWebGameScreen.DisableAutoRotate();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // The new size is written straight into the WebView's layout params, as a width of 300 and
        // a height of 400.
        NativeWebGameScreen.UpdateWebviewSize(300, 400);
        idle();
        assertEquals(300, web().getLayoutParams().width);
        assertEquals(400, web().getLayoutParams().height);
    }

    @Test
    public void backgroundPreloadLoadsAndReleasesAHiddenPage() {
        // Preloading uses a separate hidden WebView held in mTempWebView. Unloading destroys it
        // and clears the field.
        NativeWebGameScreen.LoadURLInBackground("https://games.example/next");
        idle();
        WebView hidden = ChromeWebGameView.mTempWebView;
        assertEquals("https://games.example/next", shadowOf(hidden).getLastLoadedUrl());
        NativeWebGameScreen.UnloadURLInBackground();
        idle();
        assertTrue(shadowOf(hidden).wasDestroyCalled());
        assertNull(ChromeWebGameView.mTempWebView);
    }

    @Test
    public void clearGCClearsTheGameCache() {
        show("https://games.example/slot");
        NativeWebGameScreen.ClearGC();
        idle();
        assertTrue(shadowOf(web()).wasClearCacheCalled());
    }

    @Test
    public void localServerServesTheFilesFolderUntilDestroyed() throws Exception {
        // A page is written inside the files folder and a second file one level above it. The
        // request for "/../secret.html" must not reach that outer file and is answered with 500,
        // the same code given for a missing file.
        File page = new File(activity.getFilesDir(), "R7HTML/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<p>slot</p>".getBytes());
        Files.write(new File(activity.getFilesDir().getParentFile(), "secret.html").toPath(), "x".getBytes());
        NativeWebGameScreen.CreateView(GAME, PAGE + "bet=5", 320, 568, 0, false);
        idle();
        HttpURLConnection get = fetch("/R7HTML/index.html?bet=5");
        assertEquals(200, get.getResponseCode());
        // The content type follows the file extension, so a .html file is served as text/html.
        assertEquals("text/html", get.getContentType());
        try (InputStream in = get.getInputStream()) {
            assertEquals("<p>slot</p>", new String(in.readAllBytes()));
        }
        assertEquals(500, fetch("/R7HTML/missing.js").getResponseCode());
        assertEquals(500, fetch("/../secret.html").getResponseCode());

        // A client that hangs up, then a request line with no protocol version: both are answered.
        try (Socket gone = new Socket("127.0.0.1", 8080)) {
            gone.setSoLinger(true, 0);
        }
        try (Socket simple = new Socket("127.0.0.1", 8080)) {
            simple.setSoTimeout(2000);
            // A request line with no HTTP version still gets a full "HTTP/1.0 200 OK" response,
            // read until the server closes the connection.
            simple.getOutputStream().write("GET /R7HTML/index.html\r\n\r\n".getBytes());
            assertTrue(new String(simple.getInputStream().readAllBytes()).startsWith("HTTP/1.0 200 OK"));
        }
        assertEquals(200, fetch("/R7HTML/index.html").getResponseCode());

        NativeWebGameScreen.DestroyView();
        idle();
        assertTrue(portFreed());
    }

    /**
     * The server starts asynchronously, so a refused connection is retried every 20 ms. The
     * attempt with i equal to 50, the 51st, rethrows the failure instead of retrying.
     */
    static HttpURLConnection fetch(String path) throws Exception {
        for (int i = 0; ; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
            c.setReadTimeout(2000);
            try {
                c.connect();
                return c;
            } catch (IOException e) {
                if (i == 50) throw e;
                Thread.sleep(20);
            }
        }
    }
}
