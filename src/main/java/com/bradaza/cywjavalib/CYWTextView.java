package com.bradaza.cywjavalib;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A TextView for HUD labels. It keeps the label's minimum and maximum font size, which the game
 * switches between, and draws any number of outer shadows behind the text and inner shadows on it.
 * The sizes carry no unit of their own: NativeUIController uses them as px, RSGenericUtils as dip.
 */
public class CYWTextView extends TextView {

    private static class Shadow {
        final float radius, dx, dy;
        final int color;
        final BlurMaskFilter blur;

        Shadow(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
            // BlurMaskFilter rejects a radius of 0, which simply means a sharp edge.
            blur = radius > 0 ? new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL) : null;
        }
    }

    private float minFontSize;
    private float maxFontSize;
    private final ArrayList<Shadow> outerShadows = new ArrayList<Shadow>();
    private final ArrayList<Shadow> innerShadows = new ArrayList<Shadow>();

    public CYWTextView(Context context) {
        this(context, null);
    }

    public CYWTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Labels inflated from a HUD layout are never given sizes; they start at their own text
        // size in dip, the unit RSGenericUtils uses for them, so switching sizes keeps them visible.
        minFontSize = maxFontSize = getTextSize() / getResources().getDisplayMetrics().density;
    }

    public void setMinFontSize(int size) {
        minFontSize = size;
    }

    public float getMinFontSize() {
        return minFontSize;
    }

    public void setMaxFontSize(int size) {
        maxFontSize = size;
    }

    public float getMaxFontSize() {
        return maxFontSize;
    }

    public void addOuterShadow(float radius, float dx, float dy, int color) {
        outerShadows.add(new Shadow(radius, dx, dy, color));
        invalidate();
    }

    public void addInnerShadow(float radius, float dx, float dy, int color) {
        innerShadows.add(new Shadow(radius, dx, dy, color));
        // Hardware drawing ignores a blur on text before API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) setLayerType(LAYER_TYPE_SOFTWARE, null);
        invalidate();
    }

    public void clearOuterShadows() {
        outerShadows.clear();
        invalidate();
    }

    public void clearInnerShadows() {
        innerShadows.clear();
        invalidate();
    }

    /**
     * The paint is changed directly rather than through setShadowLayer or setTextColor, which
     * would invalidate the view from inside onDraw and redraw it forever.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();

        // Outer shadows: the text is drawn once per shadow with that shadow behind it.
        for (Shadow shadow : outerShadows) {
            paint.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
            super.onDraw(canvas);
        }
        // The text itself, with the view's own shadow (none unless setShadowLayer was called).
        paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
        super.onDraw(canvas);

        // Inner shadows: in a layer, the glyphs are filled with the shadow colour, then a blurred
        // and offset copy of the text is cut out of them. What is left is the colour along the
        // inside of the glyph edges, which the layer then lays over the text.
        ColorFilter tint = paint.getColorFilter();
        for (Shadow shadow : innerShadows) {
            int layer = canvas.saveLayer(null, null);
            paint.setColorFilter(new PorterDuffColorFilter(shadow.color, PorterDuff.Mode.SRC_IN));
            super.onDraw(canvas);

            paint.setColorFilter(null);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setMaskFilter(shadow.blur);
            canvas.translate(shadow.dx, shadow.dy);
            super.onDraw(canvas);

            paint.setXfermode(null);
            paint.setMaskFilter(null);
            canvas.restoreToCount(layer);
        }
        // The label's own tint, if NativeUIController set one, is back for the next draw.
        paint.setColorFilter(tint);
    }
}
