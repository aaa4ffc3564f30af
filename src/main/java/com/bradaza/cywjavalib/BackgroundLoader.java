package com.bradaza.cywjavalib;

/**
 * Preloads a URL off screen. NativeWebGameScreen.LoadURLInBackground creates the implementation
 * by reflection and calls it on the UI thread.
 */
public interface BackgroundLoader {
    public void LoadURLInBackgroundImp(String url);

    public void UnloadURLInBackgroundImp();
}
