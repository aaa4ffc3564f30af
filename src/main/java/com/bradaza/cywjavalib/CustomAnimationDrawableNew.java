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
      mAnimationHandler = new Handler();
    }

    @Override
    public void start() {
        if (isOneShot()) {
            int baseFrameCount = 60;
            float baseDuration = 0.5f;
            long totalduration = (int)(frameDuration * getNumberOfFrames() / (float)baseFrameCount * (baseDuration * 1000));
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
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
        super.stop();
    }
}
