/*
 * Plays a frame animation that, when one-shot, reports completion to NativeUIController by name
 * and view name. The report runs on the GL thread and also hides that view item, and the animation
 * is stopped once the completion runs. Stopping early cancels the pending report.
 */
package com.bradaza.cywjavalib;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

class CustomAnimationDrawableNew extends AnimationDrawable
{
    int frameDuration = 0;

    Handler mAnimationHandler;
    String name;
    String viewName;

    CustomAnimationDrawableNew(String name, String viewName, int frameDuration)
    {
      this.name = name;
      this.viewName = viewName;
      this.frameDuration = frameDuration;
      // The Handler is bound to the constructing thread's Looper, so the completion runs on that
      // thread.
      mAnimationHandler = new Handler();
    }

    @Override
    public void start() {
        // Only one-shot animations schedule a completion, which fires after the sum of the frame
        // durations, e.g. 4 x 50 ms gives 200 ms. Looping ones never report.
        if (isOneShot()) {
            // Ends once every frame has had its own duration.
            long totalduration = 0;
            for (int i = 0; i < getNumberOfFrames(); i++) totalduration += getDuration(i);
            mAnimationHandler.postDelayed(new Runnable() {
                public void run() {
                    ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnGLThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            NativeUIController.nativeAnimationCompleted(name,viewName);
                            NativeUIController.NUIBSetViewItemVisibility(name,viewName,false);
                        }
                    });

                    /* Stop the animation once it has played through */
                    stop();
                }
            }, totalduration);
        }
        super.start();
    }

    @Override
    public void stop()
    {
        if(isOneShot()){
            // Removes every pending post on this Handler, so a one-shot stopped before it ends
            // never reports completion.
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
        super.stop();
    }
}
