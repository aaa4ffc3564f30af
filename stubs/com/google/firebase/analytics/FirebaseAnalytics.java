// Stand-in for Firebase Analytics (Firebase is not available here): keeps logged events in memory.
// Hooks:
//   public static List<Pair<String, Bundle>> loggedEvents()  events in order: name, copy of params (null when none)
//   public static void reset()                               forgets the events
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private static final List<Pair<String, Bundle>> events = new ArrayList<Pair<String, Bundle>>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new Pair<String, Bundle>(name, params == null ? null : new Bundle(params)));
        }
    }

    public static List<Pair<String, Bundle>> loggedEvents() {
        synchronized (events) {
            return new ArrayList<Pair<String, Bundle>>(events);
        }
    }

    public static void reset() {
        synchronized (events) {
            events.clear();
        }
    }
}
