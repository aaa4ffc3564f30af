package com.bradaza.cywjavalib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the program as Android does (CYWActivity, the launcher) with the native game's stand-in
 * recording what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<CYWActivity> controller;
    protected CYWActivity activity;

    @Before
    public void startGame() {
        NativeGame.calls.clear();
        controller = Robolectric.buildActivity(CYWActivity.class).setup();
        activity = controller.get();
    }

    /** Runs what the UI thread and the game thread have been handed, until both are quiet. */
    protected void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(CYWActivity.glHandler.getLooper()).idle();
        }
    }

    /** Lets the UI thread's clock run on by that many milliseconds, then idles. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }
}
