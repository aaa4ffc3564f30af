/*
 * Builds and drives a native Android overlay UI for native code. Every NUIB method posts its work
 * to the UI thread, where it creates views or looks them up and changes them. Containers are
 * RelativeLayouts kept in a static map by name. Buttons, images, meters, labels and profile
 * pictures go into a container found by its view name, and later calls find them again with
 * findViewWithTag using the item name. A container must be created with NUIBCreateView before
 * items are added to it; runnables posted from one thread run in order, so queueing both calls
 * back to back works. Images come from PNG assets, and button clicks and finished animations are
 * reported to native code on the GL thread.
 */
package com.bradaza.cywjavalib;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Holds only static state and methods. The layout map is read and written only inside runnables
 * posted to the UI thread, so all its accesses happen on one thread.
 */
public class NativeUIController {
    //layouts
    static Map<String, RelativeLayout> _relativeLayouts = new HashMap<>();

    //native JNI methods
    static public native void nativeButtonClick(String btnName, String viewName);
    /**
     * Both callbacks are implemented in native code and are called here only from runnables passed
     * to runOnGLThread. nativeAnimationCompleted receives animName + animId, which is just animId
     * when a whole container was animated.
     */
    static public native void nativeAnimationCompleted(String animId,String viewName);

    //button
    static public void NUIBCreateButton(final int XValue, final int YValue, final int Width, final int Height, final String name, final String viewName) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A button needs its normal image name_00.png; if that asset is missing, the call
                // does nothing. The pressed image (name_01) and the disabled image (name_02) are
                // optional, and a missing one is passed to the selector as null.
                Drawable upDraw = GetDrawableFromAssets(name + "_00");
                if(upDraw != null) {
                    RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                    // StateListDrawable picks the first entry whose states match, so order
                    // matters. The not-enabled entry comes first, so a disabled button never shows
                    // its pressed look. The pressed entry must come before the plain enabled
                    // entry, which would otherwise match every press.
                    StateListDrawable selector = new StateListDrawable();
                    Drawable disabledDraw = GetDrawableFromAssets(name + "_02");
                    selector.addState(new int[]{-android.R.attr.state_enabled}, disabledDraw);
                    selector.addState(new int[]{android.R.attr.state_pressed}, GetDrawableFromAssets(name + "_01"));
                    selector.addState(new int[]{android.R.attr.state_enabled}, upDraw);
                    ImageButton button = new ImageButton(CYWActivity._activity);
                    // The tag is the button name; NUIBChangeButtonState finds the button by it,
                    // and nativeButtonClick reports it.
                    button.setTag(name);
                    // The button is not attached yet, so getRootView returns the button itself and
                    // the selector becomes the button's own background.
                    button.getRootView().setBackground(selector);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Width, Height);
                    // The layout params carry only the size. With no layout rules, the child's
                    // left and top are zero, so setX and setY place it at these pixel coordinates
                    // inside its container.
                    button.setX(XValue);
                    button.setY(YValue);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnGLThread(new Runnable(){
                                // Clicks arrive on the UI thread and are handed to the GL thread
                                // with runOnGLThread before nativeButtonClick is called with the
                                // button and container names.
                                @Override
                                public void run() {
                                    nativeButtonClick(name, viewName);
                                }
                            });
                        }});
                    relativeLayout.addView(button, params);
                }
            }
        });
    }

    /**
     * Enables or disables one button found by tag in the named container; an unknown container or
     * name is ignored. A disabled button shows its name_02 image through the selector built in
     * NUIBCreateButton.
     */
    static public void NUIBChangeButtonState(final String name, final String viewName, final boolean enableBtn) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    ImageButton button = relativeLayout.findViewWithTag(name);
                    if(button != null) button.setEnabled(enableBtn);
                }
            }
        });
    }

    /**
     * Only direct children that are ImageButtons change, because getChildAt walks one level.
     * Buttons inside nested containers keep their state.
     */
    static public void NUIBChangeAllButtonState(final String viewName, final boolean enableBtn) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    for( int i = 0; i < relativeLayout.getChildCount(); i++) {
                        View v = relativeLayout.getChildAt(i);
                        if (v instanceof ImageButton) {
                            v.setEnabled(enableBtn);
                        }
                    }
                }
            }
        });
    }

    //view
    static public void NUIBCreateView(final int XValue, final int YValue, final int Width, final int Height, final String name, String viewName, final int safeArea) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty viewName makes a top-level container, attached to the activity content
                // and shifted for the display cutout. Otherwise the container is nested in the
                // named parent. If no container has that name, it is attached at top level without
                // the cutout shift.
                if(viewName.isEmpty()) {
                    RelativeLayout relativeLayout = new RelativeLayout(CYWActivity._activity);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Width, Height);
                    relativeLayout.setBackgroundColor(ContextCompat.getColor(CYWActivity._activity, R.color.transparent));
                    float offsetY = 0;
                    float offsetX = 0;
                    // Cutout insets exist only from API 28, so on older devices the offsets stay
                    // zero. safeArea picks one edge: 0 top, 1 right, 2 bottom, 3 left, any other
                    // value none. For example, safeArea 0 with a 90 px top inset and YValue 40
                    // gives translationY 130. safeArea 1 with a 60 px right inset and XValue 500
                    // gives translationX 440.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        DisplayCutout displayCutout = CYWActivity._activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                        if(displayCutout != null) {
                            switch(safeArea) {
                                case 0: {
                                    offsetY += displayCutout.getSafeInsetTop();
                                }break;
                                case 1: {
                                    offsetX -= displayCutout.getSafeInsetRight();
                                }break;
                                case 2: {
                                    offsetY -= displayCutout.getSafeInsetBottom();
                                }break;
                                case 3: {
                                    offsetX += displayCutout.getSafeInsetLeft();
                                }break;
                                default:break;
                            }
                        }
                    }
                    // The container is not attached yet, so getRootView is the container itself.
                    // Its position comes from translation, while its left and top stay at the
                    // parent's origin.
                    relativeLayout.getRootView().setTranslationX(XValue + offsetX);
                    relativeLayout.getRootView().setTranslationY(YValue + offsetY);
                    relativeLayout.setTag(name);
                    CYWActivity._activity.addContentView(relativeLayout,params);
                    // Containers start INVISIBLE and appear only after NUIBSetViewVisiblity(name,
                    // true). INVISIBLE still keeps their size in layout.
                    relativeLayout.setVisibility(View.INVISIBLE);
                    // Later calls look the container up under name. A second container with the
                    // same name replaces the map entry, and the earlier one stays attached but can
                    // no longer be reached through the map.
                    _relativeLayouts.put(name,relativeLayout);
                }else {
                    RelativeLayout parentView = _relativeLayouts.get(viewName);
                    RelativeLayout relativeLayout = new RelativeLayout(CYWActivity._activity);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Width, Height);
                    relativeLayout.setBackgroundColor(ContextCompat.getColor(CYWActivity._activity, R.color.transparent));
                    relativeLayout.getRootView().setTranslationX(XValue);
                    relativeLayout.getRootView().setTranslationY(YValue);
                    relativeLayout.setVisibility(View.INVISIBLE);
                    relativeLayout.setTag(name);
                    // Without a registered parent, this branch still attaches the container at top
                    // level, only with no cutout offset.
                    if(parentView != null) parentView.addView(relativeLayout, params);
                    else  CYWActivity._activity.addContentView(relativeLayout,params);
                    _relativeLayouts.put(name,relativeLayout);
                }
            }
        });
    }

    //image
    static public void NUIBCreateImage(final int XValue, final int YValue, final int Width, final int Height, final String imgName,String viewName, final boolean shouldPlayAnimation, final boolean isAnimLooping, final int animationSpeed) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A still image loads imgName.png, and an animated one loads imgName_0000.png,
                // imgName_0001.png and so on. Either way, if the first asset is missing, no view
                // is created.
                if (!shouldPlayAnimation) {
                    Drawable draw = GetDrawableFromAssets(imgName);
                    if(draw != null) {
                        RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                        ImageView image = new ImageView(CYWActivity._activity);
                        image.setImageDrawable(draw);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Width, Height);
                        image.setX( XValue);
                        image.setY( YValue);
                        image.setTag(imgName);
                        relativeLayout.addView(image, params);
                    }
                } else {
                    Drawable draw = GetDrawableFromAssets(imgName + "_" + String.format("%04d", 0));
                    if (draw != null) {
                        // Every frame gets the same duration of animationSpeed × 10 ms. For
                        // example, speed 5 gives 50 ms per frame, so 20 frames play in one second;
                        // speed 0 gives zero-length frames.
                        int duration = (animationSpeed * 10);
                        CustomAnimationDrawableNew animation = new CustomAnimationDrawableNew(imgName,viewName,animationSpeed);
                        animation.addFrame(draw, duration);
                        boolean hasAnim = true;
                        int frameIndex = 1;
                        // Frames are read until the first missing index, so the numbering must
                        // have no gaps. With _0000 to _0004 and _0006 present, _0006 is never
                        // loaded because the missing _0005 ends the loop.
                        while (hasAnim) {
                            draw = GetDrawableFromAssets(imgName + "_" + String.format("%04d", frameIndex));
                            if (draw != null) {
                                animation.addFrame(draw, duration);
                            } else {
                                hasAnim = false;
                            }
                            frameIndex++;
                        }
                        RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                        ImageView image = new ImageView(CYWActivity._activity);
                        image.setImageDrawable(animation);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Width, Height);
                        image.setX(XValue);
                        image.setY(YValue);
                        // The tag is imgName, which NUIBPlayAnimation and the colour and
                        // visibility calls use to find this image.
                        image.setTag(imgName);
                        // A looping animation starts now and is visible at once. A one-shot
                        // animation stays hidden and idle until NUIBPlayAnimation shows it and
                        // starts it.
                        if (isAnimLooping) {
                            animation.setOneShot(false);
                            animation.start();
                        } else {
                            animation.setOneShot(true);
                            image.setVisibility(View.INVISIBLE);
                        }
                        relativeLayout.addView(image, params);
                    }
                }
            }
        });
    }

    //control
    static public void NUIBCreateMeter(final int XValue, final int YValue, final int Width, final int Height, final String name,String viewName) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The meter image name.png is wrapped in a ClipDrawable that shows only a
                // left-anchored slice whose width follows the bar's progress. With the ProgressBar
                // default maximum of 100, progress 25 shows the left quarter.
                Drawable draw = GetDrawableFromAssets(name);
                if(draw != null) {
                    RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                    ClipDrawable bar = new ClipDrawable(draw, Gravity.LEFT | Gravity.FILL_VERTICAL, ClipDrawable.HORIZONTAL);
                    ProgressBar progress = new ProgressBar(CYWActivity._activity, null, android.R.attr.progressBarStyleHorizontal);
                    progress.setProgressDrawable(bar);
                    // The meter starts at 0 and shows nothing until NUIBSetMeterProgression is
                    // called.
                    progress.setProgress(0);
                    progress.setTag(name);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Width, Height);
                    progress.setX( XValue);
                    progress.setY( YValue);
                    relativeLayout.addView(progress, params);
                }
            }
        });
    }

    //text
    static public void NUIBCreateLabel(final int xPosition, final int yPosition, final int width, final int height, final String name, final String viewName,
                                       final String font, final int min_fontsize, final int max_fontsize, final int align, final int r, final int g, final int b, final int a, final boolean singleLine, final float lineSpacing,
                                       int shadow_r, int shadow_g, int shadow_b, int shadow_a, int ishadow_r, int ishadow_g, int ishadow_b, int ishadow_a) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                CYWTextView label = new CYWTextView(CYWActivity._activity);
                Typeface tf = null;
                // The font asset is tried as font.otf, then font.ttf. createFromAsset throws when
                // the file is missing, so each attempt is caught. If both fail, tf stays null and
                // setTypeface(null) leaves the default typeface.
                try {
                    tf = Typeface.createFromAsset(CYWActivity._activity.getAssets(), font + ".otf");
                } catch (Exception e) {
                    tf = null;
                }

                if (tf == null) {
                    try {
                        tf = Typeface.createFromAsset(CYWActivity._activity.getAssets(), font + ".ttf");
                    } catch (Exception e) {
                    }
                }

                label.setTypeface(tf);
                label.setMinFontSize(min_fontsize);
                label.setMaxFontSize(max_fontsize);
                // The text starts at min_fontsize in raw pixels; NUIBUpdateNativeHudLabel can
                // later switch between the minimum and maximum sizes.
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, min_fontsize);
                // The label shows this placeholder until NUIBUpdateNativeHudLabel. Its tag is the
                // name argument, so later calls find the label by the name passed here, not by
                // what it shows.
                label.setText("10000000");
                if (singleLine) label.setSingleLine();
                else label.setLineSpacing(0,lineSpacing);
                // Align codes: 0 and any unknown value centre the text both ways, 1 aligns right,
                // -1 aligns left. The right and left cases set only horizontal gravity, so those
                // labels sit at the top.
                switch (align) {
                    case 0:
                        //centered
                        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    break;
                    case 1:
                        //right
                        label.setGravity(Gravity.RIGHT);
                    break;
                    case -1:
                        //left
                        label.setGravity(Gravity.LEFT);
                    break;
                    default:
                        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    break;
                }

                label.setTag(name);
                // Color.argb takes alpha first, and each channel runs from 0 to 255.
                label.setTextColor(Color.argb(a, r, g, b));
                // The first argument of each shadow call plays the same role as the offset passed
                // later by NUIBSetFontShadowColor and NUIBSetFontInnerShadowColor. Those calls
                // replace these initial shadows.
                label.addInnerShadow(0.5f,0.f,0.f, Color.argb(ishadow_a,ishadow_r,ishadow_g,ishadow_b));
                label.addOuterShadow(4.f,0.f,0.f, Color.argb(shadow_a,shadow_r,shadow_g,shadow_b));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                label.setX( xPosition);
                label.setY(yPosition );
                relativeLayout.addView(label, params);
            }
        });
    }

    //image
    static public void NUIBCreateProfilePic(final int XValue, final int YValue, final int Width, final int Height, final String name,String viewName, final String urlPath, final boolean generateRoundProfilePic) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The placeholder asset name.png must exist. Otherwise no ImageView is made, and
                // later NUIBSetProfilePic calls with this name find nothing.
                Drawable draw = GetDrawableFromAssets(name);
                if (draw != null) {
                    RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                    ImageView image = new ImageView(CYWActivity._activity);
                    image.setImageDrawable(draw);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Width, Height);
                    image.setX( XValue );
                    image.setY( YValue);
                    image.setTag(name);
                    relativeLayout.addView(image, params);
                    // Picasso loads in the background and replaces the placeholder when done
                    // (noPlaceholder keeps it shown meanwhile). An empty URL hides it instead.
                    if (!urlPath.isEmpty()) {
                        // CropCircleTransformation crops the downloaded bitmap to a circle before
                        // it is shown.
                        if (generateRoundProfilePic) {
                            Picasso.get().load(urlPath).noPlaceholder().transform(new CropCircleTransformation()).into(image);
                        } else {
                            Picasso.get().load(urlPath).noPlaceholder().into(image);
                        }
                    } else {
                        image.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Loads a new picture into an existing profile image. Unlike NUIBCreateProfilePic, the request
     * does not call noPlaceholder, so Picasso's default placeholder handling applies while it
     * loads. An empty urlPath hides the image, and nothing here makes a hidden image visible
     * again; NUIBSetViewItemVisibility can do that.
     */
    static public void NUIBSetProfilePic(final String name, final String viewName, final String urlPath, final boolean generateRoundProfilePic) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    ImageView image = relativeLayout.findViewWithTag(name);
                    if(image != null) {
                        if (!urlPath.isEmpty()) {
                            if (generateRoundProfilePic) {
                                Picasso.get().load(urlPath).transform(new CropCircleTransformation()).into(image);
                            } else {
                                Picasso.get().load(urlPath).into(image);
                            }
                        } else {
                            image.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows or hides a whole container together with its items. Hiding uses INVISIBLE, so the
     * container keeps its place and size.
     */
    static public void NUIBSetViewVisiblity(final String viewName, final boolean setVisibilityTo) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    if (setVisibilityTo) {
                        relativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        relativeLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }
    /**
     * Does the same for one item found by tag in the container, so it works for buttons, images,
     * meters and labels alike. findViewWithTag searches the whole subtree, so an item in a nested
     * container can also match.
     */
    static public void NUIBSetViewItemVisibility(final String name, final String viewName, final boolean setVisibilityTo) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    View item = relativeLayout.findViewWithTag(name);

                    if (item != null) {
                        if (setVisibilityTo) {
                            item.setVisibility(View.VISIBLE);
                        } else {
                            item.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }
    /**
     * Opens fname.png from the APK assets and decodes it. A missing asset raises IOException and
     * yields null, which callers treat as no such image. Unlike the NUIB methods, this runs on the
     * calling thread and touches no views.
     */
    static public Drawable GetDrawableFromAssets(String fname) {
        Drawable draw;
        InputStream input = null;
        try {
            input = CYWActivity._activity.getAssets().open(fname + ".png");
            draw = Drawable.createFromStream(input, null);
            if(input != null) input.close();
            return  draw;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces a label's text and optionally its size. size -1 keeps the current size, 0 picks the
     * minimum font size given at creation, and any other value picks the maximum, so both 1 and 24
     * give the maximum.
     */
    static public void NUIBUpdateNativeHudLabel(final String name, final String viewName, final String text, final int size) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    CYWTextView label = relativeLayout.findViewWithTag(name);
                    if(label != null) {
                        label.setText(text);
                        switch (size) {
                            case -1:
                                break;
                            case 0:
                                label.setTextSize(TypedValue.COMPLEX_UNIT_PX,  label.getMinFontSize());
                                break;
                            default:
                                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getMaxFontSize());
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets a meter by multiplying progress by the bar's maximum. For example, 0.5 with the default
     * maximum of 100 gives 50.
     */
    static public void NUIBSetMeterProgression(final String name, final String viewName, final float progress, final boolean animateProgression) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    ProgressBar progressBar = relativeLayout.findViewWithTag(name);
                    if(progressBar != null) {
                        // An animated change starts from the bar's current progress. A
                        // ProgressBarAnimation already stored on the bar is reused with new
                        // endpoints, while a new one gets a 1500 ms duration. A target of 0 skips
                        // the animation and empties the bar at once.
                        if (animateProgression) {
                            if (progress != 0) {
                                ProgressBarAnimation anim = (ProgressBarAnimation)progressBar.getAnimation();
                                if(anim == null) {
                                    anim = new ProgressBarAnimation(progressBar, progressBar.getProgress(), progressBar.getMax() * progress,viewName);
                                    anim.setDuration(1500);
                                }else{
                                    anim.setProgressBar(progressBar.getProgress(), progressBar.getMax() * progress);
                                }
                                progressBar.startAnimation(anim);
                            } else {
                                progressBar.setProgress(0);
                            }
                        } else {
                            // The cast truncates: 0.337 × 100 = 33.7 becomes 33.
                            progressBar.setProgress((int) (progressBar.getMax() * progress));
                        }
                    }
                }
            }
        });
    }

    /**
     * Restarts an image animation built by NUIBCreateImage and makes the image visible.
     * AnimationDrawable.start does nothing while the animation is running, so a visible image is
     * stopped first and start then begins again at frame 0. A finished one-shot animation stays on
     * its last frame, and this call replays it too.
     */
    static public void NUIBPlayAnimation(final String name, String viewName) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    ImageView image = relativeLayout.findViewWithTag(name);
                    if(image != null) {
                        AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
                        if(animation != null) {
                            if(image.getVisibility() == View.VISIBLE) {
                                animation.stop();
                            }

                            image.setVisibility(View.VISIBLE);
                            animation.start();
                        }
                    }
                }
            }
        });
    }

    /**
     * bringToFront reorders the container only among its own parent's children, so a nested
     * container moves up only inside its parent.
     */
    static public void NUIBBringNativeViewToFront(String viewName) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    relativeLayout.bringToFront();
                }
            }
        });
    }

    /**
     * Detaches the container from its parent and removes its name from the map, which also takes
     * its items off screen. Containers nested in it were registered under their own names and stay
     * in the map.
     */
    static public void NUIBUnloadView(String viewName) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    ViewGroup parent = (ViewGroup) relativeLayout.getParent();
                    if(parent != null) parent.removeView(relativeLayout);
                    _relativeLayouts.remove(viewName);
                    relativeLayout.invalidate();
                }
            }
        });
    }

    /**
     * Moves a whole container when animName is empty, or otherwise one item found by tag. The move
     * is the difference between the from and to points over time seconds, and animName + animId is
     * then reported to native code.
     */
    static public void NUIBPlayTranslateAnimation(final String viewName, final String animName, final String animId, final int fromX, final int fromY, final int toX, final int toY, final int easeType, final float time) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout baseView = _relativeLayouts.get(viewName);
                if(baseView != null) {
                    if(animName.isEmpty()) {
                        // TranslateAnimation moves only the drawing, not x and y, so the real move
                        // is split by sign. For fromX 100 and toX 40, x drops by 60 now and the
                        // drawing slides from +60 to 0. For fromX 0 and toX 50, the drawing slides
                        // from 0 to 50 and x grows by 50 when the animation ends.
                        final int differenceX = toX - fromX;
                        final int differenceY = toY - fromY;
                        int animFromX = 0;
                        int animFromY = 0;
                        int animToX = differenceX;
                        int animToY = differenceY;
                        // negative moves are applied up front and animated back from the start offset
                        if(differenceX < 0) {
                            baseView.setX(baseView.getX() + differenceX) ;
                            animFromX = fromX - toX;
                            animToX = 0;
                        }
                        if(differenceY < 0) {
                            baseView.setY(baseView.getY() + differenceY) ;
                            animFromY = fromY - toY;
                            animToY = 0;
                        }
                        if(time != 0) {
                            TranslateAnimation translateAnimation = new TranslateAnimation(animFromX,animToX,animFromY,animToY);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The container is raised within its parent at the start and
                                    // again at the end, so it draws above its siblings while it
                                    // moves and afterwards.
                                    baseView.getParent().bringChildToFront(baseView);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Only positive deltas are applied here, because negative ones
                                    // were applied before the animation began. The drawing offset
                                    // disappears once the animation ends, so without this step the
                                    // view would jump back.
                                    if(differenceX > 0) {
                                        baseView.setX(baseView.getX() + differenceX) ;
                                    }
                                    if(differenceY > 0) {
                                        baseView.setY(baseView.getY() + differenceY) ;
                                    }
                                    baseView.getParent().bringChildToFront(baseView);
                                    ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnGLThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            nativeAnimationCompleted( animName + animId,viewName);
                                        }});
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            // time is in seconds, so 0.25 gives a 250 ms animation.
                            translateAnimation.setDuration((int)(time*1000));
                            baseView.startAnimation(translateAnimation);
                        }else {
                            // With time 0 the move is immediate: positive deltas are applied here,
                            // negative ones were applied above. This path does not call
                            // nativeAnimationCompleted.
                            if(differenceX > 0) {
                                baseView.setX(baseView.getX() + differenceX) ;
                            }
                            if(differenceY > 0) {
                                baseView.setY(baseView.getY() + differenceY) ;
                            }
                            baseView.getParent().bringChildToFront(baseView);
                        }
                    }else {
                        // The item is found by animName, which is also the first part of the id
                        // sent back to native code.
                        View animView = baseView.findViewWithTag(animName);
                        if(animView != null) {
                            animView.invalidate();
                            // A child moves by the delta only, so fromX and fromY count only
                            // through toX - fromX and toY - fromY, not as absolute positions.
                            // ViewPropertyAnimator changes the real x and y, so nothing needs
                            // setting afterwards.
                            animView.animate().xBy(toX - fromX).yBy(toY - fromY).setDuration((int)(time*1000)).withEndAction(new Runnable(){
                                @Override
                                public void run() {
                                    ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnGLThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            nativeAnimationCompleted( animName + animId,viewName);
                                        }});
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the start scale, then animates to the end scale over time seconds with
     * ViewPropertyAnimator. When it ends, animName + animId is reported on the GL thread. Scale 1
     * is natural size, so 0 to 1 grows a view from nothing.
     */
    static public void NUIBPlayScaleAnimation(final String viewName, final String animName, final String animId, final float fromHorizontal, final float fromVertical, final float toHorizontal, final float toVertical, final int easeType, final float time) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout baseView = _relativeLayouts.get(viewName);
                if(baseView != null) {
                    if(animName.isEmpty()) {
                        // A container's pivot is left at its default, the view's centre, so it
                        // scales about its middle.
                        baseView.setScaleX(fromHorizontal);
                        baseView.setScaleY(fromVertical);
                        baseView.animate().scaleX(toHorizontal).scaleY(toVertical).setDuration((int)(time*1000)).withEndAction(new Runnable(){
                            @Override
                            public void run() {
                                ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnGLThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        nativeAnimationCompleted( animName + animId,viewName);
                                    }});
                            }
                        });
                    }else {
                        View animView = baseView.findViewWithTag(animName);
                        if(animView != null) {
                            // The item's pivot is set to its centre from its current size, using
                            // integer division (75 / 2 gives 37). getWidth and getHeight are 0
                            // before layout, which would put the pivot at the top-left corner.
                            animView.setPivotX(animView.getWidth() / 2);
                            animView.setPivotY(animView.getHeight() / 2);
                            animView.setScaleX(fromHorizontal);
                            animView.setScaleY(fromVertical);
                            animView.animate().scaleX(toHorizontal).scaleY(toVertical).setDuration((int) (time * 1000)).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnGLThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            nativeAnimationCompleted( animName + animId,viewName);
                                        }});
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the label's outer shadows with one shadow in the given colour. An offset of 0 only
     * clears them, which turns the outer shadow off.
     */
    static public void NUIBSetFontShadowColor(final String name, final String viewName, final int r, final int g, final int b, final int a, final float offset) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    CYWTextView label = relativeLayout.findViewWithTag(name);
                    if(label != null) {
                        if (offset != 0) {
                            label.clearOuterShadows();
                            label.addOuterShadow(offset,0,0,Color.argb(a,r,g,b));
                        }else {
                            label.clearOuterShadows();
                        }
                    }
                }
            }
        });
    }
    /**
     * Inner shadows follow the same rule: a non-zero offset clears them and adds one, and 0 only
     * clears them.
     */
    static public void NUIBSetFontInnerShadowColor(final String name, final String viewName, final int r, final int g, final int b, final int a, final float offset) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    CYWTextView label = relativeLayout.findViewWithTag(name);
                    if(label != null) {
                        if (offset != 0) {
                            label.clearInnerShadows();
                            label.addInnerShadow(offset,0.f,0.f,Color.argb(a,r,g,b));
                        }else {
                            label.clearInnerShadows();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the text colour from channels 0 to 255, passed to Color.argb with alpha first.
     */
    static public void NUIBSetFontColor(final String name, final String viewName, final int r, final int g, final int b, final int a) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    CYWTextView label = relativeLayout.findViewWithTag(name);
                    if(label != null) {
                        label.setTextColor(Color.argb(a,r,g,b));
                    }
                }
            }
        });
    }


    /**
     * Tints an image, meter or label with a colour matrix. Targets that are not an ImageView,
     * ProgressBar or CYWTextView are left unchanged.
     */
    static public void NUIBSetViewColor(final String name, final String viewName, final int r, final int g, final int b, final int a, final float apply) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RelativeLayout relativeLayout = _relativeLayouts.get(viewName);
                if(relativeLayout != null) {
                    View target = relativeLayout.findViewWithTag(name);
                    if(target != null) {
                        // The rows are red, green, blue and alpha. apply scales the three colour
                        // channels, alpha keeps weight 1, and the fifth value of each row is added
                        // to that channel: r, g and b in the matrix's 0-255 units, while alpha's
                        // stays a fraction, so the view keeps its own transparency.
                        float[] mat = new float[] {
                                apply,      0,      0,      0,r,
                                0,      apply,      0,      0,g,
                                0,      0,      apply,     0,b,
                                0,      0,      0,      1,a/255f
                        };
                        // Each colour channel becomes apply × input + offset, clamped to 0..255.
                        // With apply 0.5 and r 100, a red value of 200 stays 200 and a red value
                        // of 40 becomes 120. With apply 0 and r, g, b of 255, 0, 0, every pixel
                        // turns pure red while its alpha stays about the same.
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mat);
                        // The filter goes on the drawable, not on the view; a label's goes on the
                        // paint its text is drawn with.
                        if(target instanceof ImageView) {
                            ((ImageView)target).getDrawable().setColorFilter(filter);
                        }else if(target instanceof ProgressBar) {
                            ((ProgressBar)target).getProgressDrawable().setColorFilter(filter);
                        }else if(target instanceof CYWTextView) {
                            ((CYWTextView) target).getPaint().setColorFilter(filter);
                            // Setting a colour filter on a Paint does not redraw the view, so the
                            // label is invalidated here. Drawables given a filter request their
                            // own redraw.
                            target.invalidate();
                        }
                    }
                }
            }
        });
    }

}
