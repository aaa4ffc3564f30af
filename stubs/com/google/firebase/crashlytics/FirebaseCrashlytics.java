// Stand-in for Firebase Crashlytics (Firebase is not available here): keeps the user id reports would carry.
// Hooks:
//   public static String userId()  the id last given to setUserId (null before)
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private static volatile String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public static String userId() {
        return userId;
    }
}
