/*
 * Checks the device, app, dialog, sharing, notification, location and video helpers that
 * RSGenericUtils offers the native game, each against Robolectric's shadows of the platform
 * services. Work that runs on worker threads or is posted to the loopers is waited for with
 * await(), which polls a condition while sleeping and moving the UI clock on. Images are
 * downloaded from the local server that GameTest.serve starts. Calls back into the game are
 * checked through NativeGame.received and NativeGame.calls. restore() resets the static store
 * settings after every test so one test's switch does not reach the next.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.location.*;
import android.net.*;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.helpshift.HelpshiftBridge;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

public class GenericUtilsTest extends GameTest {
    /** Serves an 8x4 PNG at /i.png (404 elsewhere); returns the base URL with its slash. */
    String serve() throws Exception {
        // The trailing slash lets callers append "i.png", or a name such as "none.png" that the
        // server answers with 404.
        return serve("/i.png", activity.getAssets().open("meter.png").readAllBytes()) + "/";
    }

    /** Lets background threads (AsyncTask, Picasso) finish and their results reach the UI thread. */
    void await(BooleanSupplier done) throws Exception {
        // Each round sleeps 10 ms so worker threads can make progress, then moves the UI clock on
        // by 50 ms and drains both loopers. After 1000 rounds, about ten seconds, the assertion
        // fails instead of hanging.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 1000);
            Thread.sleep(10);
            idleFor(50);
        }
    }

    @After
    public void restore() {
        // Both settings are static and some tests change them, so they go back to the non-Amazon,
        // GOOGLE defaults.
        CYWUtil.SetAmazonApp(false);
        CYWUtil.GetInstance().SetTargetStore(CYWUtil.BILLING_STORE.GOOGLE);
    }

    @Test
    public void initReadsIdentifiersAndAdvertisingIdWithRetry() throws Exception {
        // InitAllVariables reads these values. Version code 42 and name 4.2 come back as the
        // strings "42" and "4.2".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-9");
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionCode = 42;
        info.versionName = "4.2";
        AdvertisingIdClient.setAdvertisingId("ad-1");
        RSGenericUtils.InitAllVariables();
        // The advertising id arrives asynchronously. The test waits for the
        // nativeAdvertisingIDUpdated call to the game before reading it.
        await(() -> NativeGame.received("nativeAdvertisingIDUpdated"));
        assertEquals("ad-1", RSGenericUtils.GetAdvertisingIdentifier());
        assertEquals("dev-9", RSGenericUtils.GetDeviceIdentifier());
        assertEquals("42", RSGenericUtils.GetGameVersion());
        assertEquals("4.2", RSGenericUtils.GetVersionName());

        // Play services unavailable: the callback still comes, with no id; a later read retries.
        AdvertisingIdClient.reset();
        // Clears the recorded calls so the await below waits for this init's callback rather than
        // matching the earlier one.
        NativeGame.calls.clear();
        RSGenericUtils.InitAllVariables();
        await(() -> NativeGame.received("nativeAdvertisingIDUpdated"));
        assertEquals("", RSGenericUtils.GetAdvertisingIdentifier());
        AdvertisingIdClient.setAdvertisingId("ad-2");
        // No further init is run, so the id only reaches "ad-2" if the getter itself reads it
        // again.
        await(() -> RSGenericUtils.GetAdvertisingIdentifier().equals("ad-2"));
        AdvertisingIdClient.reset();

        // Other stores read it from the secure settings, unless ad tracking is limited.
        CYWUtil.GetInstance().SetTargetStore(CYWUtil.BILLING_STORE.AMAZON);
        ContentResolver cr = activity.getContentResolver();
        // With limit_ad_tracking at 0 the advertising_id setting is returned; with 1 the id comes
        // back empty.
        Settings.Secure.putInt(cr, "limit_ad_tracking", 0);
        Settings.Secure.putString(cr, "advertising_id", "amz-1");
        RSGenericUtils.InitAllVariables();
        await(() -> RSGenericUtils.GetAdvertisingIdentifier().equals("amz-1"));
        Settings.Secure.putInt(cr, "limit_ad_tracking", 1);
        RSGenericUtils.InitAllVariables();
        await(() -> RSGenericUtils.GetAdvertisingIdentifier().isEmpty());

        // A device with no Android ID: init ends, with an empty identifier.
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, null);
        // Init runs on its own thread with a five-second join, so a hang fails the assertion
        // instead of blocking the run. Making it a daemon keeps a stuck thread from holding the
        // JVM open.
        Thread init = new Thread(RSGenericUtils::InitAllVariables);
        init.setDaemon(true);
        init.start();
        init.join(5000);
        assertFalse(init.isAlive());
        assertEquals("", RSGenericUtils.GetDeviceIdentifier());
    }

    @Test
    public void reportsAppAndDeviceInfo() throws Exception {
        // The platform string follows only the Amazon flag.
        assertEquals("android", RSGenericUtils.GetPlatform());
        CYWUtil.SetAmazonApp(true);
        assertEquals("amazon", RSGenericUtils.GetPlatform());
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 9");
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        // Both calls give the API level Robolectric runs at (35), not the release string "15" set
        // above. IsOSVersionLessThan(36) compares against that level.
        assertEquals("35", RSGenericUtils.GetOsVersion());
        assertEquals("35", RSGenericUtils.GetAndroidOS());
        assertTrue(RSGenericUtils.IsOSVersionLessThan(36));
        assertEquals("com.bradaza.cywjavalib", RSGenericUtils.GetPackageId());
        assertEquals("Phone 9", RSGenericUtils.GetDeviceModel());
        JSONObject details = new JSONObject(RSGenericUtils.GetDeviceDetails());
        // The details JSON carries the manufacturer, model and release under the device, model and
        // version keys.
        assertEquals("Acme Phone 9 15", details.get("device") + " " + details.get("model") + " " + details.get("version"));
        // arm64-v8a is reported as ARM_64B, and a device offering only x86_64 is reported as
        // X86_ONLY.
        assertEquals(RSGenericUtils.ARM_64B, RSGenericUtils.RequestAndroidSysArch());
        // The expected key depends on the single signature set above, so changing that signature
        // changes the expected value.
        assertEquals("DKYj4oVfLHXIQq0wL+gg5BtNGX0=", RSGenericUtils.GetAndroidHashkey());
        assertEquals(activity.getString(R.string.app_name), RSGenericUtils.GetApplicationName(activity));
        assertEquals(activity.getString(R.string.app_id), RSGenericUtils.GetFacebookAppID());
        assertEquals(activity.getString(R.string.bundle_version), RSGenericUtils.GetBundleVersion());
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        assertEquals(RSGenericUtils.X86_ONLY, RSGenericUtils.RequestAndroidSysArch());
    }

    @Test
    public void reportsNetworkState() {
        // Each change sets both the active network and the TYPE_WIFI entry, so every getter sees
        // one consistent state. No active network gives an empty name and counts as not connected.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        cm.setActiveNetworkInfo(wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals("WiFi", RSGenericUtils.GetCurrentNetworkInfo());
        assertTrue(RSGenericUtils.IsConnectedToNetwork());
        assertTrue(RSGenericUtils.IsNetworkConnectedToWifi());
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        assertEquals("MobileData", RSGenericUtils.GetCurrentNetworkInfo());
        assertFalse(RSGenericUtils.IsNetworkConnectedToWifi());
        cm.setActiveNetworkInfo(null);
        assertEquals("", RSGenericUtils.GetCurrentNetworkInfo());
        assertFalse(RSGenericUtils.IsConnectedToNetwork());
    }

    @Test
    public void reportsMemoryAndDisk() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 1600000000 bytes / 1048576 is about 1525.88 MB, yet "1525.0" is expected, so the
        // megabytes are cut to a whole number before being shown as a double. 3 << 30 bytes is
        // exactly 3072 MB.
        mi.availMem = 1600000000L;
        mi.totalMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        assertEquals("1525.0", RSGenericUtils.GetFreeMemory());
        assertEquals("3072.0", RSGenericUtils.GetTotalMemory());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 2560, 2560);
        // Free space is available blocks × ShadowStatFs.BLOCK_SIZE / 1048576 in whole megabytes.
        // External space comes back as "" when storage is not mounted.
        assertEquals("" + 2560L * ShadowStatFs.BLOCK_SIZE / 1048576, RSGenericUtils.GetFreeDiskSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 512, 512);
        assertEquals("" + 512L * ShadowStatFs.BLOCK_SIZE / 1048576, RSGenericUtils.GetFreeExternalDiskSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", RSGenericUtils.GetFreeExternalDiskSpace());
    }

    @Test
    public void reportsNotificationPermission() {
        ShadowNotificationManager nm = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        nm.setNotificationsEnabled(true);
        assertTrue(RSGenericUtils.IsRegisteredForRemoteNotifications());
        nm.setNotificationsEnabled(false);
        assertFalse(RSGenericUtils.IsRegisteredForRemoteNotifications());
    }

    @Test
    public void keepsTheScreenOn() {
        RSGenericUtils.SetAutomaticSleepModeDisable(true);
        idle();
        // The flag is posted to the window, hence the idle, and it is cleared again when the
        // argument is false.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        RSGenericUtils.SetAutomaticSleepModeDisable(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Waits for the download task to add an overlay on top of the activity's content, and returns it. */
    ViewGroup awaitOverlay() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The child count is taken before waiting, so the first child added after it is the new
        // overlay.
        int before = content.getChildCount();
        await(() -> content.getChildCount() > before);
        return (ViewGroup) content.getChildAt(before);
    }

    @Test
    public void forceUpdateShowsTheImageOverlayOrFallsBackToTheDialog() throws Exception {
        String base = serve();
        // The count is kept across tests, so the check below is relative to this starting value.
        int faqs = HelpshiftBridge.faqsShownCount();
        RSGenericUtils.ShowNativeForceUpdateAlert("Update", "New version", "Get it", "market://details?id=game", base + "i.png");
        ViewGroup overlay = awaitOverlay();
        // The overlay's first child is the image, and clicking it opens the update URL. The second
        // child is the "Contact Us" button, and clicking it shows the FAQs once.
        overlay.getChildAt(0).performClick();
        assertEquals("market://details?id=game", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Contact Us", ((Button) overlay.getChildAt(1)).getText().toString());
        overlay.getChildAt(1).performClick();
        assertEquals(faqs + 1, HelpshiftBridge.faqsShownCount());

        // none.png gets a 404, so the image cannot be shown and a dialog with the message appears
        // instead. Its neutral button opens the same URL.
        RSGenericUtils.ShowNativeForceUpdateAlert("Update", "New version", "Get it", "market://details?id=game", base + "none.png");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("market://details?id=game", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void banDialogStaysUntilItsButtonOpensTheUrl() {
        RSGenericUtils.ShowNativeUserBan("Banned", "Contact support", "Support", "https://example.com/ban");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Banned", shadowOf(dialog).getTitle().toString());
        // The dialog cannot be cancelled, so it stays until its neutral button opens the URL.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("https://example.com/ban", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void maintenanceShowsTheImageOverlayOrAnAlert() throws Exception {
        String base = serve();
        // With an image URL the overlay's first child is an ImageView. With an empty URL no
        // download is tried and a non-cancellable alert is shown, which HideAlertView dismisses.
        RSGenericUtils.ShowMaintenanceModeAlert("Maintenance", "Back soon", base + "i.png");
        assertTrue(awaitOverlay().getChildAt(0) instanceof ImageView);
        RSGenericUtils.ShowMaintenanceModeAlert("Maintenance", "Back soon", "");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Back soon", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        RSGenericUtils.HideAlertView();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertsAndQuitAlert() {
        RSGenericUtils.ShowAlertWithButton("Hi", "Welcome", "OK");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome", shadowOf(dialog).getMessage().toString());
        // The single button is the negative one. In the quit alert, the positive button finishes
        // the activity.
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        RSGenericUtils.HideAlertView();
        idle();
        assertFalse(dialog.isShowing());

        RSGenericUtils.ShowQuitAlert();
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("QUIT GAME", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadersShowAndHide() {
        RSGenericUtils.ShowLoader();
        idle();
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        RSGenericUtils.HideLoader();
        idle();
        assertFalse(loader.isShowing());
        // The custom loader is a separate dialog from the plain one, and each hide call closes
        // only its own.
        RSGenericUtils.ShowCustomLoader();
        idle();
        Dialog custom = ShadowDialog.getLatestDialog();
        assertNotSame(loader, custom);
        assertTrue(custom.isShowing());
        RSGenericUtils.HideCustomLoader();
        idle();
        assertFalse(custom.isShowing());
    }

    @Test
    public void webViewOpensThePageAndHonoursTheBackKeyRule() {
        // The page is started for a result and its URL is kept for GetUrl. A WebViewActivity built
        // from the same intent loads that URL and ignores back unless the extra enableBackButton
        // is true.
        RSGenericUtils.ShowWebView("https://example.com/faq", false);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10904834, started.requestCode);
        assertEquals("https://example.com/faq", RSGenericUtils.GetUrl());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        assertEquals("https://example.com/faq", shadowOf(page.webView).getLastLoadedUrl());
        back(page);
        assertFalse(page.isFinishing());
        page = Robolectric.buildActivity(WebViewActivity.class, started.intent.putExtra("enableBackButton", true)).setup().get();
        back(page);
        assertTrue(page.isFinishing());
    }

    static void back(Activity a) {
        // The full press is sent because Activity acts on back only at key-up after a matching
        // key-down.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void openUrlAndAppInstalledCheck() {
        // IsAppInstalled is true only when some activity resolves a VIEW intent for the URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("chat://open")), resolveInfo("com.example.chat"));
        assertTrue(RSGenericUtils.IsAppInstalled("chat://open"));
        assertFalse(RSGenericUtils.IsAppInstalled("other://open"));
        RSGenericUtils.OpenURL("chat://open");
        assertEquals("chat://open", shadowOf(activity).getNextStartedActivity().getDataString());
        // Makes startActivity throw when nothing resolves the intent. OpenURL then reports the URL
        // and the exception to the game through nativeTrackErrorMessage, and the exception report
        // is the second recorded call.
        shadowOf(activity.getApplication()).checkActivities(true);
        RSGenericUtils.OpenURL("other://open");
        assertTrue(NativeGame.received("nativeTrackErrorMessage", "OpenURL url", "other://open"));
        assertTrue(NativeGame.calls().get(1).startsWith("nativeTrackErrorMessage[OpenURL exception, "));
    }

    static ResolveInfo resolveInfo(String pkg) {
        // A bare ResolveInfo naming a package and an activity is enough for the shadow package
        // manager to count the intent as resolvable.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = "Share";
        return info;
    }

    @Test
    public void shareTextOpensTheChooserOnlyWhenAnAppCanShare() {
        // With no app able to take a text/plain send, nothing starts. Once one resolves, a chooser
        // starts that wraps the send intent with the text and subject.
        RSGenericUtils.ShowShareActionSheet("Play https://example.com", "Game");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), resolveInfo("com.example.chat"));
        RSGenericUtils.ShowShareActionSheet("Play https://example.com", "Game");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Game", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareImageSendsTheDownloadedImageAndTheLink() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        String base = serve();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("*/*"), resolveInfo("com.example.chat"));
        RSGenericUtils.ShowShareActionSheetWithImage("Win big at https://example.com/play now", "Game", base + "i.png");
        // A one-element array lets the lambda keep the intent, because each
        // getNextStartedActivityForResult call removes it from the shadow.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        Intent send = started[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/play", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        android.database.Cursor file = activity.getContentResolver().query(image, null, null, null, null);
        // The image is passed as a content Uri. The test reads column 0 as the file name
        // share_image.jpg and column 1 as a size above zero.
        assertTrue(file.moveToFirst() && file.getString(0).equals("share_image.jpg") && file.getLong(1) > 0);
        file.close();
    }

    @Test
    public void localNotificationFiresShowsAndClears() throws Exception {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        RSGenericUtils.SetLocalNotification("daily", "Free coins!", "Open", 3600, 5);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 3600 seconds becomes 3600000 ms after now, with a 1000 ms margin for the time between
        // reading the clock and scheduling.
        assertEquals(now + 3600000, alarm.getTriggerAtMs(), 1000);
        // Firing the alarm's PendingIntent shows the notification under tag "daily" and id 1, on a
        // channel that exists. Clearing by tag removes it.
        alarm.operation.send();
        idle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification("daily", 1);
        assertEquals("Free coins!", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(nm.getNotificationChannel(shown.getChannelId()));
        RSGenericUtils.ClearLocalNotification("daily");
        assertNull(shadowOf(nm).getNotification("daily", 1));

        RSGenericUtils.SetLocalNotification("bonus", "Bonus!", "Open", 60, 6);
        shadowOf(am).getNextScheduledAlarm().operation.send();
        idle();
        // Only one notification remains because "daily" was cleared, and
        // CancelAllLocalNotification removes the rest.
        assertEquals(1, shadowOf(nm).size());
        RSGenericUtils.CancelAllLocalNotification();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void locationPermissionThenLocationReachesTheGame() {
        ShadowApplication app = shadowOf(activity.getApplication());
        // With both permissions denied, the request asks only for coarse location, with request
        // code 101.
        app.denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        RSGenericUtils.RuntimeLocationPermissionRequest();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // The permission result is passed in by hand. Once it is granted, the last known network
        // location goes to the game as latitude and longitude.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(NativeGame.received("nativeUserLocationUpdated", 51.5, -0.12));
        // With the permission held, the location goes at once.
        NativeGame.calls.clear();
        RSGenericUtils.RuntimeLocationPermissionRequest();
        idle();
        assertTrue(NativeGame.received("nativeUserLocationUpdated", 51.5, -0.12));
    }

    @Test
    public void backsUpOneString() {
        RSGenericUtils.InitializeBackUpStorage();
        RSGenericUtils.BackUpInfo("player-7");
        assertEquals("player-7", RSGenericUtils.GetBackedUpInfo());
        // The stored string is read back, and the backup manager is flagged that data changed.
        assertTrue(shadowOf(RSGenericUtils.bmgr).isDataChanged());
    }

    @Test
    public void vibratesFor50ms() {
        RSGenericUtils.TriggerVibration();
        // The vibrator runs for 50 ms.
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void rotatesForPortraitGamesAndBack() {
        RSGenericUtils.RotateDeviceForPotraitGame();
        // Portrait is requested for the game, and the reset goes back to sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RSGenericUtils.ResetDeviceAfterPotraitGame();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void setsTheCrashReportUser() {
        RSGenericUtils.SetUserIDToCrashService("user-5");
        // The id passed in becomes the crash reporter's user id.
        assertEquals("user-5", FirebaseCrashlytics.userId());
    }

    @Test
    public void logsAnAnalyticsEvent() {
        // The event log is kept across tests, so it is reset to make the first entry this test's
        // event.
        FirebaseAnalytics.reset();
        RSGenericUtils.LogFirebaseEvent("level_up");
        idle();
        assertEquals("level_up", FirebaseAnalytics.loggedEvents().get(0).first);
    }

    static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed Uri, so it answers getUrl() and suits only
        // code that asks for the URL.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    }

    @Test
    public void youTubePlayerReportsItsStates() {
        // The video id is taken from both the watch?v= and youtu.be forms and put into the loaded
        // HTML as videoId.
        RSGenericUtils.ShowYoutubeVideo("https://www.youtube.com/watch?v=abc123", 10, 20, 320, 180, false);
        idle();
        WebView player = RSGenericUtils.youTubewebView;
        assertTrue(shadowOf(player).getLastLoadData().data.contains("videoId: 'abc123'"));
        WebViewClient client = shadowOf(player).getWebViewClient();
        assertEquals(0.0, RSGenericUtils.GetYoutubeVideoDuration(), 0);
        for (String event : new String[] {"onPlayerReady?data=5", "UpdateDuration?time=61", "onPlaying?data=1", "onPause?data=2", "onEnded?data=0"})
            assertTrue(client.shouldOverrideUrlLoading(player, request("ytplayer://" + event)));
        assertEquals(60.0, RSGenericUtils.GetYoutubeVideoDuration(), 0);
        assertEquals(61.0, RSGenericUtils.GetYoutubeVideoCurrentTime(), 0);
        assertEquals("[nativeYoutubeVideoPlayerState[kYTPlayerStatePlaying], nativeYoutubeVideoPlayerState[kYTPlayerStatePaused], "
                + "nativeYoutubeVideoPlayerState[kYTPlayerStateEnded]]", NativeGame.calls().toString());
        // Pausing the activity pauses the player's WebView and sets the current time back to 0.
        // HideYoutubeView then clears the static reference.
        controller.pause().resume();
        assertTrue(shadowOf(player).wasOnPauseCalled());
        assertEquals(0.0, RSGenericUtils.GetYoutubeVideoCurrentTime(), 0);
        RSGenericUtils.HideYoutubeView();
        idle();
        assertNull(RSGenericUtils.youTubewebView);

        RSGenericUtils.ShowYoutubeVideo("https://youtu.be/xyz789", 10, 20, 320, 180, false);
        idle();
        assertTrue(shadowOf(RSGenericUtils.youTubewebView).getLastLoadData().data.contains("videoId: 'xyz789'"));
        RSGenericUtils.HideYoutubeView();
        idle();
    }
}
