// Stand-in for the Adjust SDK (its servers cannot be reached here): keeps the config, attribution and events in memory.
// Hooks:
//   public static AdjustConfig config()                    the config given to onCreate (null before)
//   public static int resumeCount()                        calls of onResume
//   public static void setAttribution(AdjustAttribution a) the attribution the servers report; after onCreate the
//                                                          config's listener hears of it on the main thread
//   public static List<AdjustEvent> trackedEvents()        events tracked after onCreate, in order
//   public static void reset()                             clears all of the above
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

    private static AdjustConfig config;
    private static int resumes;
    private static AdjustAttribution attribution;
    private static final List<AdjustEvent> events = new ArrayList<AdjustEvent>();

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void onResume() {
        resumes++;
    }

    /** Null until onCreate has run and an attribution is known. */
    public static synchronized AdjustAttribution getAttribution() {
        return config == null ? null : attribution;
    }

    /** Dropped (logged) before onCreate, as the SDK is not initialised then. */
    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e("Adjust", "trackEvent before onCreate; event dropped");
            return;
        }
        events.add(event);
    }

    public static synchronized AdjustConfig config() {
        return config;
    }

    public static synchronized int resumeCount() {
        return resumes;
    }

    public static void setAttribution(final AdjustAttribution newAttribution) {
        final OnAttributionChangedListener listener;
        synchronized (Adjust.class) {
            attribution = newAttribution;
            listener = config == null ? null : config.attributionListener;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAttributionChanged(newAttribution);
                }
            });
        }
    }

    public static synchronized List<AdjustEvent> trackedEvents() {
        return new ArrayList<AdjustEvent>(events);
    }

    public static synchronized void reset() {
        config = null;
        resumes = 0;
        attribution = null;
        events.clear();
    }
}
