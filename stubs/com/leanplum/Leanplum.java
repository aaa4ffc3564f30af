// Stand-in for the Leanplum SDK (its servers cannot be reached here): keeps setup, user data and events in memory.
// Hooks:
//   public static String accessKey()                         key last set with an app id (null before)
//   public static boolean isDevelopmentMode()                true when set through setAppIdForDevelopmentMode
//   public static boolean hasStarted()                       true once start ran with an app id set
//   public static String userId()                            id last given to setUserId
//   public static Map<String, Object> userAttributes()       all attributes set so far, merged
//   public static List<Pair<String, Map<String, ?>>> trackedEvents()  events in order: name, copy of params (null for track(String))
//   public static int forceContentUpdateCount()              calls of forceContentUpdate
//   public static void reset()                               clears all of the above, the inbox and the push service's token
package com.leanplum;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leanplum {

    private static final LeanplumInbox inbox = new LeanplumInbox();

    private static String appId;
    private static String accessKey;
    private static boolean developmentMode;
    private static boolean started;
    private static String userId;
    private static final Map<String, Object> userAttributes = new HashMap<String, Object>();
    private static final List<Pair<String, Map<String, ?>>> events = new ArrayList<Pair<String, Map<String, ?>>>();
    private static int forceContentUpdates;

    public static synchronized void setAppIdForProductionMode(String id, String key) {
        appId = id;
        accessKey = key;
        developmentMode = false;
    }

    public static synchronized void setAppIdForDevelopmentMode(String id, String key) {
        appId = id;
        accessKey = key;
        developmentMode = true;
    }

    public static synchronized void start(Context context) {
        if (appId == null) {
            Log.e("Leanplum", "start called before an app id was set");
            return;
        }
        started = true;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static void track(String event) {
        track(event, null);
    }

    public static synchronized void track(String event, Map<String, ?> params) {
        Map<String, ?> copy = params == null ? null : new HashMap<String, Object>(params);
        events.add(new Pair<String, Map<String, ?>>(event, copy));
    }

    public static synchronized void setUserAttributes(Map<String, ?> attributes) {
        userAttributes.putAll(attributes);
    }

    public static LeanplumInbox getInbox() {
        return inbox;
    }

    public static synchronized void forceContentUpdate() {
        forceContentUpdates++;
    }

    public static synchronized String accessKey() {
        return accessKey;
    }

    public static synchronized boolean isDevelopmentMode() {
        return developmentMode;
    }

    public static synchronized boolean hasStarted() {
        return started;
    }

    public static synchronized String userId() {
        return userId;
    }

    public static synchronized Map<String, Object> userAttributes() {
        return new HashMap<String, Object>(userAttributes);
    }

    public static synchronized List<Pair<String, Map<String, ?>>> trackedEvents() {
        return new ArrayList<Pair<String, Map<String, ?>>>(events);
    }

    public static synchronized int forceContentUpdateCount() {
        return forceContentUpdates;
    }

    public static synchronized void reset() {
        appId = null;
        accessKey = null;
        developmentMode = false;
        started = false;
        userId = null;
        userAttributes.clear();
        events.clear();
        forceContentUpdates = 0;
        inbox.clear();
        LeanplumPushFirebaseMessagingService.clearToken();
    }
}
