package com.bradaza.cywjavalib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * Starts the program as Android does (CYWActivity, the launcher) with the native game's stand-in
 * recording what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<CYWActivity> controller;
    protected CYWActivity activity;
    private HttpServer server;

    @Before
    public void startGame() {
        NativeGame.calls.clear();
        controller = Robolectric.buildActivity(CYWActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServing() {
        if (server != null) server.stop(0);
    }

    /**
     * Serves body at path (404 elsewhere) on 127.0.0.1 until the test ends; returns the base URL.
     * Sent as octet-stream: unlike Android, the JVM's getContent() turns image/* into an AWT image source.
     */
    protected String serve(String path, byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, x -> { x.getResponseHeaders().add("Content-Type", "application/octet-stream"); x.sendResponseHeaders(200, body.length); x.getResponseBody().write(body); x.close(); });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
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
