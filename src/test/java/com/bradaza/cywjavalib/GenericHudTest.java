/*
 * Exercises the native HUD drawn over the web game view through the static RSGenericUtils calls
 * the game makes. Before each test a game view is created with the HUD flag on and its page is
 * reported as finished, so the HUD is on screen; after each test that view is destroyed. HUD calls
 * hand their work to the UI and game thread loopers, so every call is followed by idle(), or by
 * idleFor() when an animation must run out, before any view is checked.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import org.junit.*;
import org.robolectric.Robolectric;

public class GenericHudTest extends GameTest {

    /**
     * hudVisible is set before CreateView so the HUD comes up with the view. The first idle builds
     * the view so mNativeWebView exists. Robolectric's WebView loads nothing, so the page-finished
     * callback is fired by hand through the shadow's client.
     */
    @Before
    public void showGame() {
        NativeWebGameScreen.hudVisible = true;
        NativeWebGameScreen.CreateView("com.bradaza.cywjavalib.ChromeWebGameView", "http://127.0.0.1:1/game", 800, 600, 0, false);
        idle();
        WebView web = ChromeWebGameView.mNativeWebView;
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:1/game");
        idle();
    }

    @After
    public void closeGame() {
        // Drains the loopers after destroying the view so none of its posted work is left over
        // when the next test builds a view.
        NativeWebGameScreen.DestroyView();
        idle();
    }

    <T extends View> T view(String name) {
        // Resolves the id from its resource name at run time. The generic return type lets callers
        // assign to any View subtype without a cast; a wrong type fails with ClassCastException at
        // the assignment.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void hudButtonsAreEnabledAndDisabledByName() {
        View vip = view("vip"), profile = view("profile");
        // Matching by name is loose: both "VIPBtn" and "vip" reach the view whose id is vip.
        // Disabled buttons are dimmed to alpha 0.5 and enabled ones are put back to 1.
        RSGenericUtils.EnableAllButtons();
        idle();
        assertTrue(vip.isEnabled());
        assertEquals(1f, vip.getAlpha(), 0);
        RSGenericUtils.EnableAllButtonsExcept("VIPBtn");
        idle();
        assertFalse(vip.isEnabled());
        assertEquals(0.5f, vip.getAlpha(), 0);
        assertTrue(profile.isEnabled());
        RSGenericUtils.DisableAllButtonsExcept("vip");
        idle();
        assertTrue(vip.isEnabled());
        assertFalse(profile.isEnabled());
        RSGenericUtils.DisableAllButtons();
        idle();
        assertFalse(vip.isEnabled());
    }

    @Test
    public void labelsShowFormattedNumbersAndTheInboxBadge() {
        // Numbers below a million only get commas. Millions and billions keep up to four decimals
        // and are cut, not rounded: 12345678 gives 12.3456M, not 12.3457M, and 1234567890 gives
        // 1.2345B. 1234567890123 still shows as billions with a comma (1,234.5678B), while
        // 12345678901234 shows as trillions with two decimals (12.34T).
        long[] n = {0, 999, 1000, 123456, 12345678, 123456789, 1234567890, 1234567890123L, 12345678901234L};
        String[] f = {"0", "999", "1,000", "123,456", "12.3456M", "123.456M", "1.2345B", "1,234.5678B", "12.34T"};
        for (int i = 0; i < n.length; i++)
            assertEquals(f[i], RSGenericUtils.FormatNumberWithCommasAndAbbreviate(n[i]));
        CYWTextView coins = view("PrimaryCurrency");
        // Sizes are compared after multiplying by density. With the last argument 0, the long text
        // "1.2345B" ends at the 10 minimum; with 1, "5" ends at the 30 maximum.
        coins.setMinFontSize(10);
        coins.setMaxFontSize(30);
        RSGenericUtils.UpdateLabel("PrimaryCurrency", RSGenericUtils.FormatNumberWithCommasAndAbbreviate(1234567890), 0);
        idle();
        assertEquals("1.2345B", coins.getText().toString());
        assertEquals(10 * activity.getResources().getDisplayMetrics().density, coins.getTextSize(), 0.01);
        RSGenericUtils.UpdateLabel("PrimaryCurrency", "5", 1);
        idle();
        assertEquals(30 * activity.getResources().getDisplayMetrics().density, coins.getTextSize(), 0.01);

        // A "0" count hides both the badge and the count; any other count shows the badge with the
        // text as given.
        RSGenericUtils.UpdateLabel("InboxCount", "0", -1);
        idle();
        assertEquals(View.INVISIBLE, view("InboxBadge").getVisibility());
        assertEquals(View.INVISIBLE, view("InboxCount").getVisibility());
        RSGenericUtils.UpdateLabel("InboxCount", "3", -1);
        idle();
        assertEquals(View.VISIBLE, view("InboxBadge").getVisibility());
        assertEquals("3", ((TextView) view("InboxCount")).getText().toString());
    }

    @Test
    public void xpMeterFillsLevelsUpAndTellsTheGame() {
        ProgressBar xp = view("XPLevel");
        // When not animated, the progress is set at once. When animated, 1600 ms of UI clock is
        // enough for the bar to reach its target. Equal old and new levels (3, 3) keep the bar
        // within one level.
        RSGenericUtils.UpdateMeterTo("XPLevel", 40, false, 3, 3);
        idle();
        assertEquals(40, xp.getProgress());
        RSGenericUtils.UpdateMeterTo("XPLevel", 70, true, 3, 3);
        idleFor(1600);
        assertEquals(70, xp.getProgress());

        // A level-up fills the bar; the new level's XP waits for the level-up animation.
        RSGenericUtils.UpdateMeterTo("XPLevel", 20, true, 3, 4);
        idleFor(1600);
        assertEquals(100, xp.getProgress());
        // levelupanim is visible while the level-up plays and hidden again within 250 ms. By then
        // the game has been told through nativeXPbarUpdatedToNewLevel, and a further 1600 ms
        // brings the held 20.
        RSGenericUtils.OnUserLevelUp();
        idle();
        assertEquals(View.VISIBLE, view("levelupanim").getVisibility());
        idleFor(250);
        assertEquals(View.INVISIBLE, view("levelupanim").getVisibility());
        assertTrue(NativeGame.received("nativeXPbarUpdatedToNewLevel"));
        idleFor(1600);
        assertEquals(20, xp.getProgress());

        // Turning the blast on swaps the level meter for the boost badge and shows the multiplier
        // text. Turning it off hides the blast meter and brings back the level text.
        RSGenericUtils.ToggleXPBlast(true, "2x");
        idle();
        assertEquals(View.VISIBLE, view("land_xpboost_badge").getVisibility());
        assertEquals(View.INVISIBLE, view("land_user_level_meter").getVisibility());
        assertEquals("2x", ((TextView) view("land_xp_blast_value")).getText().toString());
        RSGenericUtils.ToggleXPBlast(false, "");
        idle();
        assertEquals(View.INVISIBLE, view("land_user_level_meter_xp_blast").getVisibility());
        assertEquals(View.VISIBLE, view("land_leve_text").getVisibility());
    }

    @Test
    public void profilePictureLoadsPlainCircleOrSquareOrShowsTheDummy() throws Exception {
        // Picasso takes its Context from this provider, so it must be registered before any image
        // load under Robolectric.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        String url = serve("/i.png", activity.getAssets().open("meter.png").readAllBytes()) + "/i.png";
        ImageView pic = view("profile");
        // The served image is 8x4: the crops make it 4x4, the circle by drawing a new bitmap.
        String[] drawn = {"Bitmap", "Bitmap (4 x 4)", "Bitmap at (2,0) with width 4 and height 4"};
        for (int type = 0; type < 3; type++) {
            // Clears the drawable so the poll below waits for this type's load, not for the bitmap
            // left from the previous round.
            pic.setImageDrawable(null);
            RSGenericUtils.SetUserProfilePicture(url, type);
            idle();
            assertEquals(View.INVISIBLE, view("profile_dummy").getVisibility());
            // Picasso decodes on its own thread, so each round sleeps real time and then moves the
            // UI clock on until the result is posted. 1000 rounds caps the wait at about ten
            // seconds of sleep.
            for (int i = 0; pic.getDrawable() == null; i++) {
                assertTrue(i < 1000);
                Thread.sleep(10);
                idleFor(50);
            }
            // The strings are Robolectric's bitmap descriptions. For type 2, the square crop of
            // the 8-wide image starts at x = (8 - 4) / 2 = 2.
            assertEquals(drawn[type], shadowOf(((BitmapDrawable) pic.getDrawable()).getBitmap()).getDescription());
        }
        // Once rotated, the portrait views are the ones used. An empty URL leaves port_profile
        // hidden and shows port_profile_dummy.
        RSGenericUtils.RotateDeviceForPotraitGame();
        RSGenericUtils.SetUserProfilePicture("", 1);
        idle();
        assertEquals(View.VISIBLE, view("port_profile_dummy").getVisibility());
        assertEquals(View.INVISIBLE, view("port_profile").getVisibility());
    }

    @Test
    public void viewsShowHideAndPlayThePiggyAnimations() {
        // Takes effect with no idle, unlike the toggle and update calls below, which are posted.
        RSGenericUtils.SetViewVisiblity("vip", false);
        assertEquals(View.INVISIBLE, view("vip").getVisibility());
        RSGenericUtils.ToggleViewVisiblity("vip", true);
        idle();
        assertEquals(View.VISIBLE, view("vip").getVisibility());
        RSGenericUtils.UpdateViewVisiblityTo("Level", false);
        idle();
        assertEquals(View.INVISIBLE, view("Level").getVisibility());

        ImageView piggy = view("piggybank");
        // The win animation moves in 250 ms steps. It hides the piggy, then shows the broken piggy
        // with a coin, hides the coin, and finally shows the whole piggy again.
        RSGenericUtils.SetViewAnimated("PiggyWinAnim", true);
        idle();
        assertEquals(View.INVISIBLE, piggy.getVisibility());
        idleFor(250);
        assertEquals(R.drawable.piggybroken, shadowOf(piggy.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view("piggycoin").getVisibility());
        idleFor(250);
        assertEquals(View.INVISIBLE, view("piggycoin").getVisibility());
        idleFor(250);
        assertEquals(View.VISIBLE, piggy.getVisibility());
        assertEquals(R.drawable.piggy, shadowOf(piggy.getDrawable()).getCreatedFromResId());

        View hud = view("native_hud_root");
        RSGenericUtils.HideHUD();
        idle();
        assertEquals(View.GONE, hud.getVisibility());
        // Shows the HUD again so the test does not end with the root left GONE.
        NativeWebGameScreen.ShowHUD();
    }

    @Test
    public void presetHudDataIsAppliedOnceTheGameShows() {
        // The values are stored first and applied only by SetNativeHUDWithPresetData. The strings
        // go to the labels unchanged and 55 goes to the XP meter.
        RSGenericUtils.PresetHUDDataBeforeLoad("12,345", 55, "7");
        RSGenericUtils.SetNativeHUDWithPresetData();
        idle();
        assertEquals("12,345", ((TextView) view("PrimaryCurrency")).getText().toString());
        assertEquals("7", ((TextView) view("Level")).getText().toString());
        assertEquals(55, ((ProgressBar) view("XPLevel")).getProgress());
    }
}
