/*
 * Animates a ProgressBar's progress from one value to another as the animation runs. When the
 * animation ends, it reports the bar's tag and the name given at construction to
 * NativeUIController.nativeAnimationCompleted.
 */
package com.bradaza.cywjavalib;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

class ProgressBarAnimation extends Animation {
    private ProgressBar progressBar;
    private float from;
    private float  to;
    private String viewName;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to, final String viewName) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
        this.viewName = viewName;
        setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation a)
            {
                ProgressBarAnimation ma = (ProgressBarAnimation)a;
                // This local shadows the field: it holds the bar's tag, which must be set, while
                // ma.viewName is the name given at construction; both are passed on in that order.
                String viewName = ma.progressBar.getTag().toString();
                NativeUIController.nativeAnimationCompleted(viewName, ma.viewName);
            }
            public void onAnimationRepeat(Animation a){}
            public void onAnimationStart(Animation a){}
        });
    }

    public void setProgressBar(float from, float to)
    {
        this.from = from;
        this.to = to;
        // A start above the target restarts from zero; for example, from 80 to 20 resets the bar
        // to 0 at once and then animates 0 to 20.
        if (this.from > this.to)
        {
            this.from = 0;
            this.progressBar.setProgress(0);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear between the two values by interpolated time; with from 20, to 80 and time 0.5
        // this gives 50, and the int cast truncates, so 50.9 becomes 50.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }
}
