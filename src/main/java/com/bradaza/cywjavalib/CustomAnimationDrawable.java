/*
 * Wraps an existing AnimationDrawable by copying its frames and durations into itself. start()
 * starts both the copy and the source, then after the summed frame durations calls the abstract
 * onAnimationFinish, which subclasses implement. The Handler is created in start(), so it needs
 * the calling thread's Looper.
 */
package com.bradaza.cywjavalib;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public abstract class CustomAnimationDrawable extends AnimationDrawable {

    /**
     * Handles the animation callback.
     */
    private Handler mAnimationHandler;
    private AnimationDrawable mAnimationDrawable;

    public CustomAnimationDrawable(AnimationDrawable aniDrawable) {
        mAnimationDrawable = aniDrawable;

        /* Add each frame to our animation drawable */
        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            this.addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
        }

    }

    @Override
    public void start() {

        super.start();
        mAnimationDrawable.start();
        // A fresh Handler is made on each start, and earlier posts are not cancelled. Starting
        // twice before the delay elapses calls onAnimationFinish twice.
        mAnimationHandler = new Handler();
        mAnimationHandler.postDelayed(new Runnable() {
            public void run() {
                onAnimationFinish();
            }
        }, getTotalFramesDuration());

    }

    /**
     * Three frames of 100 ms give 300, which is one pass even for a looping animation.
     */
    private int getTotalFramesDuration() {
        int iDuration = 0;

        for (int i = 0; i < this.getNumberOfFrames(); i++) {
            iDuration += this.getDuration(i);
        }

        return iDuration;
    }

    /* Called once the summed duration of all frames has elapsed after start(). */
    public abstract void onAnimationFinish();
}
