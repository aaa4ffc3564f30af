/*
 * Starts the program as the launcher activity. onCreate registers this instance in _activity and
 * as CYWUtil's context, starts one background looper thread (glThread), creates the notification
 * channels on Android 8 and later, and then reads the launch intent. Every native callback in this
 * class is posted to that thread through runOnGLThread, so each one runs after onCreate has set up
 * glHandler. Lifecycle, activity results, configuration changes and permission results are passed
 * on to NativeWebGameScreen, RSGenericUtils, CYWInAppBilling, RSFacebookManager and
 * RSSocialLoginManager, and static helpers reach the current activity through _activity.
 */
package com.bradaza.cywjavalib;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.WebSettings;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The launcher activity and the program's start. It makes itself the context every class of the
 * library reaches through CYWUtil, runs the game's thread, and hands on to the library what only an
 * activity receives: lifecycle, results, configuration changes and launch data.
 */
public class CYWActivity extends Activity {

    /**
     * Each new instance replaces this in onCreate. QuitGame and UpdateUserLocationToServers
     * dereference it, so they may only be called after the first onCreate.
     */
    public static CYWActivity _activity;

    // The engine's GL thread is not part of this library; this single game thread stands in for it.
    static HandlerThread glThread;
    /**
     * Posts to glThread's looper, so queued work runs one task at a time in posting order. It
     * stays null until the first onCreate.
     */
    static Handler glHandler;

    /**
     * A permission request made with this code ends in onRequestPermissionsResult, which then
     * sends the location.
     */
    static final int REQUEST_CODE_LOCATION = 101;

    // From Android 8 a notification is shown only on a registered channel, and sounds, vibrates
    // and lights as the channel says: image and local notifications post on the first, FCM pushes
    // (vibration pattern, blue lights) and ADM pushes (rsnotification sound, vibration) on their own.
    static final String NOTIFICATION_CHANNEL_ID = "game_notifications";
    static final String PUSH_CHANNEL_ID = "push_notifications";
    static final String ADM_CHANNEL_ID = "adm_notifications";

    /**
     * Called only on the game thread, from UpdateUserLocationToServers.
     */
    public static native void nativeUserLocationUpdated(double latitude, double longitude);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        CYWUtil.GetInstance().SetContext(this);
        // The thread is static and outlives a recreated activity, so a new instance reuses it
        // rather than starting a second one, and starts a fresh one only if it has stopped. It
        // must exist before HandleLaunchIntent below posts to it.
        if (glThread == null || !glThread.isAlive()) {
            glThread = new HandlerThread("GLThread");
            glThread.start();
            glHandler = new Handler(glThread.getLooper());
        }
        // Creating a channel whose ID already exists does not reset its settings, so repeating
        // this on every onCreate is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifications = getSystemService(NotificationManager.class);
            notifications.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            NotificationChannel push = new NotificationChannel(PUSH_CHANNEL_ID, "Push notifications", NotificationManager.IMPORTANCE_DEFAULT);
            // The first value is a wait: 500 ms off, 500 ms on, 500 ms off, 500 ms on, 500 ms off.
            push.setVibrationPattern(new long[] {500,500,500,500,500});
            push.enableLights(true);
            push.setLightColor(Color.BLUE);
            notifications.createNotificationChannel(push);
            NotificationChannel adm = new NotificationChannel(ADM_CHANNEL_ID, "Amazon push notifications", NotificationManager.IMPORTANCE_DEFAULT);
            // An android.resource URI of the form package/resource-id points the channel at the
            // raw sound bundled in the app.
            adm.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.rsnotification), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            adm.enableVibration(true);
            notifications.createNotificationChannel(adm);
        }
        CYWUtil.userAgentData = WebSettings.getDefaultUserAgent(this);
        RSFacebookManager.GetInstance();
        RSGenericUtils.installRefferer = RSReferrerReceiver.GetReferralString(this);
        // Covers a cold start; a launch that reaches an activity that is already running arrives
        // through onNewIntent instead.
        HandleLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, a later getIntent would still return the intent that first started the
        // activity.
        setIntent(intent);
        HandleLaunchIntent(intent);
    }

    // A URI launch is a deep link (a Facebook app link carries "al_applink_data"); a launch from a
    // notification carries the push extras.
    private void HandleLaunchIntent(Intent intent) {
        Uri data = intent.getData();
        Bundle extras = intent.getExtras();
        // A URI takes precedence over the push check: an intent with both data and push extras is
        // handled only as a URI launch.
        if (data != null) {
            // Links that name joingo (scheme or host) are kept apart for joingo games.
            if ((data.getScheme() + "://" + data.getHost()).contains("joingo"))
                RSGenericUtils.joingoLaunchOptionsEncodedString = data.toString();
            else
                RSGenericUtils.launchOptionsEncodedString = data.toString();
            // The extra is what separates a Facebook app link from any other URI; either way, the
            // link string has already been stored above.
            if (extras != null && extras.containsKey("al_applink_data")) {
                runOnGLThread(new Runnable() {
                    public void run() {
                        RSGenericUtils.nativeFBAppLaunchWithURLScheme();
                    }
                });
            } else {
                runOnGLThread(new Runnable() {
                    public void run() {
                        RSGenericUtils.nativeAppLaunchWithURLScheme();
                    }
                });
            }
        } else if (extras != null && (extras.containsKey("trackingId") || extras.containsKey("google.message_id"))) {
            runOnGLThread(new Runnable() {
                public void run() {
                    RSGenericUtils.nativeAppLaunchWithPushNotification();
                }
            });
        }
    }

    /**
     * The runnable runs later on glThread, not on the caller's thread, so it must capture final
     * copies of anything that may change in the meantime.
     */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        RSSocialLoginManager.OnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeWebGameScreen.onResume();
        RSGenericUtils.onResume();
        // Only the Google billing path reconnects here; an Amazon build or one with billing
        // disabled skips it.
        if (CYWUtil.GetInstance().IsBillingEnabled() && !CYWUtil.IsAmazonApp())
            CYWInAppBilling.ReconnectOnResume();
    }

    @Override
    protected void onPause() {
        // The library is paused before super.onPause.
        NativeWebGameScreen.onPause();
        RSGenericUtils.onPause();
        CYWInAppBilling.OnPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered first to Facebook and to billing, whatever its request code;
        // each is expected to ignore codes that are not its own.
        RSFacebookManager.onActivityResultFB(requestCode, resultCode, data);
        CYWInAppBilling.OnActivityResult(requestCode, resultCode, data);
        if (requestCode == RSSocialLoginManager.RC_SIGN_IN) {
            // This is where the RC_SIGN_IN result of ShowGoogleLoginWithoutOneTap arrives.
            RSSocialLoginManager.handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        } else if (requestCode == RSGenericUtils.REQUEST_CODE_SHARE_SHEET) {
            // ApplicationSelectorReceiver keeps the picked target; without one the share was cancelled.
            RSGenericUtils.mResult = RSGenericUtils.mPendingResult;
            // Clearing the pending pick means a later share that is dismissed cannot report this
            // share's target. resultCode is not consulted: only whether a target was picked
            // decides success or cancel.
            RSGenericUtils.mPendingResult = null;
            // A final copy is needed because the runnable runs later, after mResult could change.
            final String target = RSGenericUtils.mResult;
            runOnGLThread(new Runnable() {
                public void run() {
                    if (target != null)
                        RSGenericUtils.nativeActionSheetShareSuccess(target);
                    else
                        RSGenericUtils.nativeActionSheetShareCancel();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape and undefined orientations both pass false.
        NativeWebGameScreen.OrientationChanged(newConfig, newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission is checked. An empty grantResults, which the system gives when
        // the request is interrupted, sends nothing.
        if (requestCode == REQUEST_CODE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            UpdateUserLocationToServers();
    }

    public static void QuitGame() {
        // Only the activity ends; the static game thread keeps running.
        _activity.finish();
    }

    // Hands the last known location on to the game; nothing is sent while none is known.
    public static void UpdateUserLocationToServers() {
        LocationManager locationManager = (LocationManager) _activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers. The newest fix wins, whatever its
            // accuracy: with a gps fix at time 1000 and a network fix at 2000, the network fix is
            // sent.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            }
        } catch (SecurityException e) {
            // Without location permission, best stays null and the method returns below without
            // sending anything.
            e.printStackTrace();
        }
        if (best == null)
            return;
        final Location location = best;
        _activity.runOnGLThread(new Runnable() {
            public void run() {
                nativeUserLocationUpdated(location.getLatitude(), location.getLongitude());
            }
        });
    }

    public void HideSystemUI() {
        // With IMMERSIVE_STICKY, a swipe from the edge shows the status and navigation bars only
        // briefly; the layout flags keep the content laid out as if the bars were hidden, so it
        // does not jump when they appear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void HideHUD() {
        NativeWebGameScreen.HideHUD();
    }

    public void ShowHUD() {
        NativeWebGameScreen.ShowHUD();
    }

    public void LogFirebaseEvent(String key) {
        FirebaseAnalytics.getInstance(this).logEvent(key, null);
    }
}
