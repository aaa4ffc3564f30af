/*
 * Drives the support-ticket web view and the native transition adapter through their static entry
 * points, standing in for the native game. The support test opens a page, reopens it and closes it
 * through a special URL. The transition test names its own Curtain subclass for the adapter to
 * create by reflection, then checks the loading text, visibility, ordering of in and out
 * transitions, and removal. Both views are held in static state, so closeAll tears them down after
 * each test.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

public class SupportAndTransitionTest extends GameTest {

    /**
     * Each Start...Animation call reports its own completion 300 ms later through postDelayed,
     * which is why the test advances the clock by exactly 300 ms before checking what the game
     * heard.
     */
    public static class Curtain extends RSNativeTransitionAdapter {
        TextView tips;

        public void CreateView() {
            tips = new TextView(CYWActivity._activity);
            tips.setTag("curtain");
            CYWActivity._activity.addContentView(tips, new android.view.ViewGroup.LayoutParams(-1, -1));
        }
        public void StartInTransitionAnimation() { tips.postDelayed(this::StartInTransitionAnimationCompleted, 300); }
        public void StartOutTransitionAnimation() { tips.postDelayed(this::StartOutTransitionAnimationCompleted, 300); }
        public void UpdateLoadingTipsTextImp(String text) { tips.setText(text); }
        public void ShowView() { tips.setVisibility(View.VISIBLE); }
        public void HideView() { tips.setVisibility(View.INVISIBLE); }
        public void RemoveView() { ((android.view.ViewGroup) tips.getParent()).removeView(tips); }
    }

    /**
     * The views live in static fields, so without this teardown a view left open by one test would
     * still be attached when the next test starts.
     */
    @After
    public void closeAll() {
        SupportTicketView.DestroyView();
        RSNativeTransitionAdapter.RemoveTransitionView();
        idle();
    }

    @Test
    public void supportTicketOpensThenClosesOnWebViewCall() {
        RSGenericUtils.isSupportTicketActive = false;
        SupportTicketView.LoadViewWith("https://support.example/ticket");
        idle();
        WebView page = SupportTicketView.webView;
        assertEquals("https://support.example/ticket", shadowOf(page).getLastLoadedUrl());
        assertNotNull(page.getParent());
        // A second load while the ticket is open reuses the same WebView rather than building
        // another; the assertSame below depends on that.
        SupportTicketView.LoadViewWith("https://support.example/other");
        idle();
        assertSame(page, SupportTicketView.webView);

        // Plays the page navigating to a URL containing "webViewCall?close". The WebView client
        // takes this as the close command, so the view is detached and destroyed, and immersive
        // sticky mode is restored on the decor view.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://support.example/webViewCall?close");
        idle();
        assertNull(page.getParent());
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertFalse(RSGenericUtils.isSupportTicketActive);
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Test
    public void transitionSubclassNamedByTheGame() {
        RSNativeTransitionAdapter.AddTransitionViewToWindow(Curtain.class.getName());
        TextView tips = activity.getWindow().getDecorView().findViewWithTag("curtain");
        RSNativeTransitionAdapter.UpdateLoadingTipsText("Spin daily");
        assertEquals("Spin daily", tips.getText().toString());
        RSNativeTransitionAdapter.HideTransitionView();
        assertEquals(View.INVISIBLE, tips.getVisibility());
        RSNativeTransitionAdapter.ShowTransitionView();
        assertEquals(View.VISIBLE, tips.getVisibility());

        // The in and out transitions cannot overlap: the out request made while the in transition
        // runs is ignored. After 300 ms the game has heard only the in completion, and a fresh
        // StartOutTransition is needed.
        RSNativeTransitionAdapter.StartInTransition();
        // Dropped while the in transition runs.
        RSNativeTransitionAdapter.StartOutTransition();
        idleFor(300);
        assertEquals("[nativeInTransitionCompleted[]]", NativeGame.calls().toString());
        RSNativeTransitionAdapter.StartOutTransition();
        idleFor(300);
        assertTrue(NativeGame.received("nativeOutTransitionCompleted"));

        RSNativeTransitionAdapter.RemoveTransitionView();
        assertNull(tips.getParent());
    }
}
