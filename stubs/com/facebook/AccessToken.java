// Stand-in for the Facebook SDK's AccessToken (the real SDK is not used here): the signed-in user's token, kept in memory.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * No token is current until a login round trip succeeds (see LoginManager) or a test sets one.
 *
 * Test hooks:
 *   setCurrentAccessToken(AccessToken token) - makes token current on the calling thread; live trackers hear (old, token) if it differs.
 */
public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    public AccessToken(String token, String userId, Collection<String> permissions,
            Collection<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = copy(permissions);
        this.declinedPermissions = copy(declinedPermissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        if (old != accessToken) {
            AccessTokenTracker.notifyTrackers(old, accessToken);
        }
    }

    /** Re-issues the current token (same user, token and permissions) on the main thread. */
    public static void refreshCurrentAccessTokenAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken old = current;
                if (old != null) {
                    setCurrentAccessToken(new AccessToken(old.token, old.userId, old.permissions,
                            old.declinedPermissions));
                }
            }
        });
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    private static Set<String> copy(Collection<String> values) {
        return Collections.unmodifiableSet(
                values == null ? new HashSet<String>() : new HashSet<String>(values));
    }
}
