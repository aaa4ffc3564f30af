// Stand-in for the Facebook SDK's AccessTokenTracker (the real SDK is not used here): hears every change of the current token.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks from construction until stopTracking(); hears changes on the thread that makes them.
 *
 * Test hooks:
 *   stopAllTracking() - stops every live tracker (part of LoginManager.resetAll()).
 */
public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> live = new CopyOnWriteArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        live.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken newAccessToken);

    public void stopTracking() {
        live.remove(this);
    }

    public static void stopAllTracking() {
        live.clear();
    }

    static void notifyTrackers(AccessToken oldAccessToken, AccessToken newAccessToken) {
        for (AccessTokenTracker tracker : live) {
            if (live.contains(tracker)) {
                tracker.onCurrentAccessTokenChanged(oldAccessToken, newAccessToken);
            }
        }
    }
}
