/*
 * Exercises the NUIB calls of NativeUIController against a running Robolectric activity. Each test
 * issues calls by view and item name, then runs the main looper with idle() or idleFor() so the
 * calls take effect. It then finds the resulting views by tag, under the activity's content view
 * or in _relativeLayouts, and checks both the views and the callbacks logged by NativeGame. Most
 * tests start from hud(), one shown view holding one item of each kind. drawnShadows() reads back
 * how a label paints its text shadows by recording each text draw.
 */
package com.bradaza.cywjavalib;

import static com.bradaza.cywjavalib.NativeUIController.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NativeUIControllerTest extends GameTest {

    @Before
    public void clearViews() {
        // Empties the name-to-view map so that views made by an earlier test are not found by name
        // here.
        _relativeLayouts.clear();
    }

    /** A HUD "hud" holding a button, an image, an animation, a meter and a label, shown. */
    private RelativeLayout hud() {
        // The empty parent name makes "hud" a top-level view; every item below names "hud" as its
        // parent and is later found by its own name as tag.
        NUIBCreateView(0, 0, 300, 200, "hud", "", 0);
        NUIBCreateButton(0, 0, 20, 20, "spin", "hud");
        NUIBCreateImage(0, 0, 8, 8, "face", "hud", false, false, 0);
        // Unlike "face", "fx" is a frame animation; it stays hidden until NUIBPlayAnimation starts
        // it.
        NUIBCreateImage(0, 0, 8, 8, "fx", "hud", true, false, 2);
        NUIBCreateMeter(0, 0, 80, 8, "meter", "hud");
        // Two text sizes, 12 and 20, are given, and NUIBUpdateNativeHudLabel later switches
        // between them. The two colour quadruples at the end are the red shadow and blue inner
        // shadow that the first test reads back through drawnShadows.
        NUIBCreateLabel(0, 0, 200, 40, "score", "hud", "label", 12, 20, 1, 255, 255, 255, 255, true, 1f,
                255, 0, 0, 255, 0, 0, 255, 255);
        // Views start invisible, as the first test shows, so hud is shown here; idle() then lets
        // every call take effect before the view is returned.
        NUIBSetViewVisiblity("hud", true);
        idle();
        return _relativeLayouts.get("hud");
    }

    /** The shadow colour of each text draw of the label, or its colour filter's colour (inner shadows). */
    private List<Integer> drawnShadows(CYWTextView label) {
        // Returns one entry per drawText call, in draw order. The entry is the PorterDuff filter's
        // colour when the label's paint has a colour filter at that moment, or else the paint's
        // shadow colour read through ShadowPaint, which is 0 when there is none. With a red shadow
        // and a blue inner shadow, the first test gets [0xFFFF0000, 0, 0xFF0000FF, 0].
        List<Integer> draws = new ArrayList<>();
        Paint paint = label.getPaint();
        // Gives the label its 200 by 40 size before drawing; the bitmap canvas only receives the
        // draws, and its pixels are never read.
        label.layout(0, 0, 200, 40);
        label.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint p) {
                // Reads the label's own paint, captured above, rather than the p argument, so each
                // entry reflects the state the label set on that paint for this pass.
                draws.add(paint.getColorFilter() != null
                        ? ((PorterDuffColorFilter) paint.getColorFilter()).getColor() : shadowOf(paint).getShadowColor());
            }
        });
        return draws;
    }

    private static Bitmap bitmap(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Needs hud() to have run first; returns null when hud has no child with that tag.
     */
    private <T extends View> T item(String name) {
        return _relativeLayouts.get("hud").findViewWithTag(name);
    }

    @Test
    public void createsViewsButtonsImagesMetersLabelsAndProfilePictures() throws Exception {
        // An 80 px top and 60 px right cutout.
        InsetsController insets = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        // Copies the window's current insets state, gives it the cutout with a 10 by 80 bounding
        // rectangle at the top left, and passes it back through the controller. idle() then lets
        // the change reach the window before any view is created.
        InsetsState state = new InsetsState(insets.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 60, 0), null, new Rect(0, 0, 10, 80), null, null));
        insets.onStateChanged(state);
        idle();
        NUIBCreateView(100, 100, 300, 200, "hud", "", 0);
        NUIBCreateView(500, 0, 50, 50, "side", "", 1);
        NUIBCreateView(5, 6, 50, 50, "inner", "side", 0);
        NUIBCreateButton(0, 0, 20, 20, "spin", "hud");
        NUIBCreateImage(0, 0, 8, 8, "face", "hud", false, false, 0);
        NUIBCreateImage(0, 0, 8, 8, "fx", "hud", true, true, 5);
        NUIBCreateMeter(0, 0, 80, 8, "meter", "hud");
        NUIBCreateLabel(0, 0, 200, 40, "score", "hud", "label", 12, 20, -1, 10, 20, 30, 255, true, 1f,
                255, 0, 0, 255, 0, 0, 255, 255);
        // serve() gives a base URL for the meter.png asset bytes, and both picture URLs below are
        // built on it.
        String url = serve("/", activity.getAssets().open("meter.png").readAllBytes()) + "/";
        // Picasso takes its context from PicassoProvider, which has to be set up in Robolectric
        // before the picture calls below can load anything.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Both pictures reuse the item name "face", already used in hud, because items are looked
        // up inside their own view. The plain picture goes into "inner" and the round one into
        // "side".
        NUIBCreateProfilePic(0, 0, 8, 8, "face", "inner", url + "plain.png", false);
        NUIBCreateProfilePic(0, 0, 8, 8, "face", "side", url + "round.png", true);
        idle();

        View content = activity.findViewById(android.R.id.content);
        RelativeLayout hud = content.findViewWithTag("hud"), side = content.findViewWithTag("side");
        // Created views stay INVISIBLE until NUIBSetViewVisiblity shows them.
        assertEquals(View.INVISIBLE, hud.getVisibility());
        // hud, created at y 100, sits at 180: 100 plus the 80 px top cutout. side, created at x
        // 500, sits at 440: 500 less the 60 px right cutout. inner, nested in side, keeps its own
        // offsets of 5 and 6.
        assertEquals(180f, hud.getTranslationY(), 0);
        assertEquals(440f, side.getTranslationX(), 0);
        ViewGroup inner = side.findViewWithTag("inner");
        assertEquals(5f, inner.getTranslationX(), 0);
        assertEquals(6f, inner.getTranslationY(), 0);

        ImageButton button = hud.findViewWithTag("spin");
        // Three background states; the second test shows index 0 as disabled, 1 as pressed and 2
        // as enabled.
        assertEquals(3, ((StateListDrawable) button.getBackground()).getStateCount());
        button.performClick();
        idle();
        // The click reaches the game as nativeButtonClick with the button's name and the view's
        // name.
        assertTrue(NativeGame.received("nativeButtonClick", "spin", "hud"));

        assertTrue(((ImageView) hud.findViewWithTag("face")).getDrawable() instanceof BitmapDrawable);
        ImageView fx = hud.findViewWithTag("fx");
        AnimationDrawable frames = (AnimationDrawable) fx.getDrawable();
        // This fx, made with different arguments from hud()'s, holds 8 frames, with the last
        // lasting 50 ms, and is running straight after creation.
        assertEquals(8, frames.getNumberOfFrames());
        assertEquals(50, frames.getDuration(7));
        assertTrue(frames.isRunning());

        ProgressBar meter = hud.findViewWithTag("meter");
        assertEquals(0, meter.getProgress());
        assertTrue(meter.getProgressDrawable() instanceof ClipDrawable);

        CYWTextView label = hud.findViewWithTag("score");
        assertEquals("10000000", label.getText().toString());
        assertEquals(12f, label.getTextSize(), 0);
        assertEquals(Gravity.LEFT, label.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The colour arguments 10, 20, 30 and 255 come back as alpha 0xFF, then red 0x0A, green
        // 0x14 and blue 0x1E; the alignment -1 gives left gravity.
        assertEquals(0xFF0A141E, label.getCurrentTextColor());
        assertEquals("label.ttf", shadowOf(label.getTypeface()).getFontDescription().getFamilyName());
        // There are four text draws: the red shadow, a plain draw, the blue inner shadow as a
        // colour filter, and a second plain draw.
        assertEquals(List.of(0xFFFF0000, 0, 0xFF0000FF, 0), drawnShadows(label));

        // Both pictures start with an 8 by 8 bitmap. The loop waits for the downloaded image to
        // replace both, for at most 40 rounds. Each round advances the looper clock 250 ms and
        // also sleeps 50 ms of real time, since idleFor moves only Robolectric's clock.
        ImageView plain = (ImageView) inner.getChildAt(0), round = (ImageView) side.getChildAt(1);
        assertEquals(8, bitmap(plain).getHeight());
        assertEquals(8, bitmap(round).getWidth());
        for (int i = 0; i < 40 && (bitmap(plain).getHeight() == 8 || bitmap(round).getWidth() == 8); i++) {
            idleFor(250);
            Thread.sleep(50);
        }
        // The downloaded image ends up 8 wide and 4 high in the plain picture, and 4 wide in the
        // round one.
        assertEquals(8, bitmap(plain).getWidth());
        assertEquals(4, bitmap(plain).getHeight());
        assertEquals(4, bitmap(round).getWidth());
    }

    @Test
    public void changesButtonStatesVisibilityAndOrderAndUnloads() {
        RelativeLayout hud = hud();
        // A second top-level view is created after hud, so bringing hud to the front shows as a
        // change in the content view's child order.
        NUIBCreateView(0, 0, 10, 10, "top", "", 0);
        ImageButton button = item("spin");
        StateListDrawable states = (StateListDrawable) button.getBackground();
        NUIBChangeButtonState("spin", "hud", false);
        idle();
        assertFalse(button.isEnabled());
        // A disabled button shows state drawable 0. After NUIBChangeAllButtonState enables every
        // button in hud it shows 2, and pressing shows 1.
        assertSame(states.getStateDrawable(0), states.getCurrent());
        NUIBChangeAllButtonState("hud", true);
        idle();
        assertSame(states.getStateDrawable(2), states.getCurrent());
        button.setPressed(true);
        assertSame(states.getStateDrawable(1), states.getCurrent());

        // Hides one item only; hud itself stays shown.
        NUIBSetViewItemVisibility("face", "hud", false);
        NUIBSetViewVisiblity("top", true);
        NUIBBringNativeViewToFront("hud");
        idle();
        assertEquals(View.INVISIBLE, item("face").getVisibility());
        assertEquals(View.VISIBLE, _relativeLayouts.get("top").getVisibility());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // hud, created before "top", is now the content view's last child, so it draws over "top".
        assertSame(hud, content.getChildAt(content.getChildCount() - 1));
        // Unloading detaches the view from its parent and drops its name from the map.
        NUIBUnloadView("hud");
        idle();
        assertNull(hud.getParent());
        assertFalse(_relativeLayouts.containsKey("hud"));
    }

    @Test
    public void setsLabelTextSizeColourShadowsAndViewTint() {
        hud();
        CYWTextView label = item("score");
        // The last argument picks the size: 1 gives the second creation size, 20; -1 leaves it at
        // 20 here; 0 returns to the first, 12.
        NUIBUpdateNativeHudLabel("score", "hud", "42", 1);
        idle();
        assertEquals("42", label.getText().toString());
        assertEquals(20f, label.getTextSize(), 0);
        NUIBUpdateNativeHudLabel("score", "hud", "43", -1);
        idle();
        assertEquals(20f, label.getTextSize(), 0);
        NUIBUpdateNativeHudLabel("score", "hud", "44", 0);
        NUIBSetFontColor("score", "hud", 1, 2, 3, 4);
        NUIBSetFontShadowColor("score", "hud", 0, 255, 0, 255, 2f);
        NUIBSetFontInnerShadowColor("score", "hud", 255, 255, 0, 255, 1f);
        idle();
        assertEquals(12f, label.getTextSize(), 0);
        // The arguments 1, 2, 3 and 4 come back as 0x04010203, with the alpha of 4 in the top
        // byte.
        assertEquals(0x04010203, label.getCurrentTextColor());
        // The draws are a green shadow, a plain draw, a yellow inner shadow as a colour filter,
        // and a second plain draw.
        assertEquals(List.of(0xFF00FF00, 0, 0xFFFFFF00, 0), drawnShadows(label));
        // A radius of 0 removes both shadow passes, leaving a single plain draw.
        NUIBSetFontShadowColor("score", "hud", 0, 255, 0, 255, 0);
        NUIBSetFontInnerShadowColor("score", "hud", 255, 255, 0, 255, 0);
        idle();
        assertEquals(List.of(0), drawnShadows(label));

        NUIBSetViewColor("face", "hud", 255, 0, 0, 255, 0.5f);
        NUIBSetViewColor("meter", "hud", 0, 0, 0, 255, 0.25f);
        NUIBSetViewColor("score", "hud", 0, 128, 0, 255, 0.75f);
        idle();
        // A ColorMatrix array is 4 rows of 5, so index 0 and 4 are the red row's scale and offset,
        // 6 is the green scale and 9 the green offset. The tint lands on the image's drawable, the
        // meter's progress drawable and the label's paint respectively: face gets red scale 0.5
        // and red offset 255, meter gets green scale 0.25, and score gets green offset 128.
        ColorMatrix face = new ColorMatrix(), meter = new ColorMatrix(), score = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) item("face")).getDrawable().getColorFilter()).getColorMatrix(face);
        ((ColorMatrixColorFilter) ((ProgressBar) item("meter")).getProgressDrawable().getColorFilter()).getColorMatrix(meter);
        ((ColorMatrixColorFilter) label.getPaint().getColorFilter()).getColorMatrix(score);
        assertEquals(0.5f, face.getArray()[0], 0);
        assertEquals(255f, face.getArray()[4], 0);
        assertEquals(0.25f, meter.getArray()[6], 0);
        assertEquals(128f, score.getArray()[9], 0);
    }

    @Test
    public void meterProgressesPlainAndAnimatedThenReports() {
        hud();
        ProgressBar meter = item("meter");
        // 0.456 becomes progress 45, so 45.6 is cut down, not rounded.
        NUIBSetMeterProgression("meter", "hud", 0.456f, false);
        idle();
        assertEquals(45, meter.getProgress());
        NUIBSetMeterProgression("meter", "hud", 0.8f, true);
        idle();
        // The animated change ends at 80 and reports nativeAnimationCompleted with the meter's
        // name and the view's name.
        assertEquals(80, meter.getProgress());
        assertTrue(NativeGame.received("nativeAnimationCompleted", "meter", "hud"));

        // Animating down to 0 also ends at 0.
        NUIBSetMeterProgression("meter", "hud", 0, true);
        idle();
        assertEquals(0, meter.getProgress());
    }

    @Test
    public void playsFramesToTheLastThenReportsAndHides() {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves
        hud();
        ImageView fx = item("fx");
        AnimationDrawable frames = (AnimationDrawable) fx.getDrawable();
        // hud() leaves fx hidden.
        assertEquals(View.INVISIBLE, fx.getVisibility());
        NUIBPlayAnimation("fx", "hud");
        idle();
        assertEquals(View.VISIBLE, fx.getVisibility());
        Set<Drawable> shown = new HashSet<>();
        // Advances 1 ms at a time, collecting each frame shown, until the completion callback
        // appears or 200 ms pass. The expected end is at 160 ms, after all 8 frames, with fx
        // hidden again.
        int ms = 0;
        for (; ms < 200 && !NativeGame.received("nativeAnimationCompleted", "fx", "hud"); ms++) {
            shown.add(frames.getCurrent());
            idleFor(1);
        }
        assertEquals("frames shown before the end", 8, shown.size());
        assertEquals("ms to the end", 160, ms);
        assertEquals(View.INVISIBLE, fx.getVisibility());
    }

    @Test
    public void movesAndScalesViewsAndItemsThenReports() {
        RelativeLayout hud = hud();
        View spin = item("spin");
        // An empty item name moves the view itself, while "spin" moves that item inside it;
        // idleFor(300) runs both animations to their end.
        NUIBPlayTranslateAnimation("hud", "", "1", 0, 0, 50, -20, 0, 0.25f);
        NUIBPlayTranslateAnimation("hud", "spin", "2", 0, 0, 10, 5, 0, 0.25f);
        idleFor(300);
        assertEquals(50f, hud.getX(), 0);
        assertEquals(-20f, hud.getY(), 0);
        assertEquals(10f, spin.getX(), 0);
        assertEquals(5f, spin.getY(), 0);
        assertTrue(NativeGame.received("nativeAnimationCompleted", "1", "hud"));
        // The item's move reports its ID as the item name plus the animation ID, so "spin" and "2"
        // give "spin2"; the view's own move reports just "1".
        assertTrue(NativeGame.received("nativeAnimationCompleted", "spin2", "hud"));
        // Scales hud from 1, 1 to 2, 3 and spin from 0.5 to 1.5; the completions are reported the
        // same way as for the moves.
        NUIBPlayScaleAnimation("hud", "", "3", 1, 1, 2, 3, 0, 0.25f);
        NUIBPlayScaleAnimation("hud", "spin", "4", 0.5f, 0.5f, 1.5f, 1.5f, 0, 0.25f);
        idleFor(300);
        assertEquals(2f, hud.getScaleX(), 0);
        assertEquals(3f, hud.getScaleY(), 0);
        assertEquals(1.5f, spin.getScaleX(), 0);
        assertTrue(NativeGame.received("nativeAnimationCompleted", "3", "hud"));
        assertTrue(NativeGame.received("nativeAnimationCompleted", "spin4", "hud"));
    }

    @Test
    public void skipsMissingAssetsAndUnknownNames() {
        RelativeLayout hud = hud();
        // The child count and position are taken before the calls, to show that only the label is
        // added and only the zero-length move changes hud.
        int items = hud.getChildCount();
        float x = hud.getX();
        // Each of these calls names an asset, item or view that does not exist, "none" or
        // "nowhere", and none of them is expected to throw.
        NUIBCreateButton(0, 0, 8, 8, "none", "hud");
        NUIBCreateImage(0, 0, 8, 8, "none", "hud", false, false, 0);
        NUIBCreateImage(0, 0, 8, 8, "none", "hud", true, true, 1);
        NUIBCreateMeter(0, 0, 8, 8, "none", "hud");
        NUIBCreateProfilePic(0, 0, 8, 8, "none", "hud", "", false);
        NUIBCreateLabel(0, 0, 9, 9, "plain", "hud", "none", 8, 8, 0, 0, 0, 0, 255, false, 1f, 0, 0, 0, 0, 0, 0, 0, 0);
        // A view whose parent is unknown is still created, attached to the content view instead.
        NUIBCreateView(0, 0, 8, 8, "stray", "nowhere", 0);
        // The empty URL still leaves an invisible "face" item in stray.
        NUIBCreateProfilePic(0, 0, 8, 8, "face", "stray", "", false);
        NUIBSetViewVisiblity("nowhere", true);
        NUIBChangeButtonState("none", "hud", false);
        NUIBUpdateNativeHudLabel("none", "nowhere", "1", 0);
        NUIBSetMeterProgression("none", "hud", 1, true);
        NUIBPlayAnimation("none", "hud");
        NUIBPlayScaleAnimation("hud", "none", "1", 1, 1, 2, 2, 0, 1);
        NUIBUnloadView("nowhere");
        // A move with duration 0 places hud 10 px further right at once.
        NUIBPlayTranslateAnimation("hud", "", "now", 0, 0, 10, 0, 0, 0);
        idle();
        // Only the label "plain" was added, and it has no typeface.
        assertEquals(items + 1, hud.getChildCount());
        assertNull(((CYWTextView) item("plain")).getTypeface());
        RelativeLayout stray = _relativeLayouts.get("stray");
        assertSame(activity.findViewById(android.R.id.content), stray.getParent());
        assertEquals(View.INVISIBLE, stray.findViewWithTag("face").getVisibility());
        assertEquals(x + 10, hud.getX(), 0);
        // None of these calls, the zero-length move included, logged a native callback.
        assertTrue(NativeGame.calls().isEmpty());
    }
}
