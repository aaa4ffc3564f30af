// Stand-in for the Facebook SDK's LoginManager (the real SDK is not used here): the login screen is an activity started for a result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * logInWith*Permissions remembers the request and calls activity.startActivityForResult(Intent with
 * action ACTION_LOGIN, REQUEST_CODE); the Intent carries EXTRA_PERMISSIONS (ArrayList<String>) and
 * EXTRA_PUBLISH (boolean). As in the real SDK, a publish permission ("publish*", "manage*",
 * ads_management, create_event, rsvp_event) in a read request, or a read one in a publish request,
 * throws FacebookException. The result, through CallbackManager.onActivityResult, goes to the
 * callback last given to registerCallback:
 *   RESULT_OK with an account set - a new current token: granted = requested permissions the account
 *     grants, plus what this user granted before (since the last reset); declined = requested ones it
 *     declines, plus earlier declines not granted now. Live trackers hear (old, new), then onSuccess.
 *   RESULT_OK without an account - onError(FacebookException). Any other result code - onCancel().
 *
 * Test hooks:
 *   EXTRA_PERMISSIONS, EXTRA_PUBLISH - what the started login asks for.
 *   setLoginAccount(String userId, String token, Collection<String> grantable, Collection<String> declinable) - the account the login screen returns.
 *   clearLoginAccount() - no account: a RESULT_OK login is an error.
 *   resetAll() - clears the account and what users granted, stops all trackers, clears the current token, the graph and the recorded app events.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 0xFB01;
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.PERMISSIONS";
    public static final String EXTRA_PUBLISH = "com.facebook.stub.PUBLISH";

    private static final List<String> OTHER_PUBLISH_PERMISSIONS =
            Arrays.asList("ads_management", "create_event", "rsvp_event");

    private static LoginManager instance;
    private static String accountUserId;
    private static String accountToken;
    private static Set<String> accountGrantable = new HashSet<String>();
    private static Set<String> accountDeclinable = new HashSet<String>();
    private static final Map<String, Set<String>> grantedByUser = new HashMap<String, Set<String>>();
    private static final Map<String, Set<String>> declinedByUser = new HashMap<String, Set<String>>();

    private FacebookCallback<LoginResult> callback;
    private Set<String> pendingPermissions;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        CallbackManagerImpl.of(callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return onLoginResult(resultCode);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public static synchronized void setLoginAccount(String userId, String token,
            Collection<String> grantable, Collection<String> declinable) {
        accountUserId = userId;
        accountToken = token;
        accountGrantable = grantable == null ? new HashSet<String>() : new HashSet<String>(grantable);
        accountDeclinable = declinable == null ? new HashSet<String>() : new HashSet<String>(declinable);
    }

    public static synchronized void clearLoginAccount() {
        setLoginAccount(null, null, null, null);
    }

    public static synchronized void resetAll() {
        clearLoginAccount();
        grantedByUser.clear();
        declinedByUser.clear();
        instance = null;
        AccessTokenTracker.stopAllTracking();
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.clearGraph();
        AppEventsLogger.clearEvents();
    }

    private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        ArrayList<String> requested = new ArrayList<String>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (isPublishPermission(permission) != publish) {
                    throw new FacebookException("Cannot pass a " + (publish ? "read" : "publish or manage")
                            + " permission (" + permission + ") to a request for "
                            + (publish ? "publish" : "read") + " authorization");
                }
                requested.add(permission);
            }
        }
        synchronized (this) {
            pendingPermissions = new HashSet<String>(requested);
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, requested);
        intent.putExtra(EXTRA_PUBLISH, publish);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private boolean onLoginResult(int resultCode) {
        Set<String> requested;
        FacebookCallback<LoginResult> cb;
        synchronized (this) {
            requested = pendingPermissions;
            pendingPermissions = null;
            cb = callback;
        }
        if (requested == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (cb != null) {
                cb.onCancel();
            }
            return true;
        }
        AccessToken token = grant(requested);
        if (token == null) {
            if (cb != null) {
                cb.onError(new FacebookException("No account signed in on the login screen"));
            }
            return true;
        }
        AccessToken.setCurrentAccessToken(token);
        if (cb != null) {
            cb.onSuccess(new LoginResult());
        }
        return true;
    }

    private static synchronized AccessToken grant(Set<String> requested) {
        if (accountUserId == null) {
            return null;
        }
        Set<String> granted = remembered(grantedByUser);
        Set<String> declined = remembered(declinedByUser);
        for (String permission : requested) {
            if (accountGrantable.contains(permission)) {
                granted.add(permission);
                declined.remove(permission);
            } else if (accountDeclinable.contains(permission) && !granted.contains(permission)) {
                declined.add(permission);
            }
        }
        return new AccessToken(accountToken, accountUserId, granted, declined);
    }

    private static Set<String> remembered(Map<String, Set<String>> byUser) {
        Set<String> set = byUser.get(accountUserId);
        if (set == null) {
            set = new HashSet<String>();
            byUser.put(accountUserId, set);
        }
        return set;
    }

    private static boolean isPublishPermission(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage")
                || OTHER_PUBLISH_PERMISSIONS.contains(permission));
    }
}
