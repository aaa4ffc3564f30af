/*
 * Exercises the game's push path under Robolectric: tokens from the Firebase service and from ADM
 * registration must reach RSGenericUtils and the SDKs, and each incoming message must become a
 * tray notification, a Helpshift hand-off or nothing. Posted notifications are read back through
 * the ShadowNotificationManager in tray. tapIntent checks platform rules that Robolectric skips
 * and returns the intent a tap would send, which later launches CYWActivity to confirm the game
 * hears a push launch. Image notifications and the install-referrer broadcast use a local server
 * from serve. reset runs before each test and restore after it, undoing the Amazon flag.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.amazon.device.messaging.ADM;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumPushFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PushTest extends GameTest {
    /**
     * Assigned in reset; tests look notifications up by the id they were posted with, which the
     * asserts show is 0 for FCM and ADM pushes and 1 for SendImageNotification.
     */
    private ShadowNotificationManager tray;

    @Before
    public void reset() {
        // Resets the Leanplum, Helpshift Core and ADM classes and blanks the stored push id, so
        // the token and handled-push asserts below start from the same point in every test.
        Leanplum.reset();
        Core.reset();
        ADM.reset();
        RSGenericUtils.SetPushRegistrationID("");
        tray = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @After
    public void restore() {
        // Runs after each test even when an assert fails, turning off the Amazon flag the first
        // test sets, so later tests take the other path.
        CYWUtil.SetAmazonApp(false);
    }

    /**
     * Builds a map from alternating key and value arguments, e.g. data("origin", "helpshift",
     * "issue", "7") gives origin=helpshift and issue=7; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later value.
     */
    private Map<String, String> data(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * Returns the intent saved in the content PendingIntent of the notification with this id,
     * after failing the test if that PendingIntent has no mutability flag or its channel is not
     * registered; a notification with that id must be in the tray.
     */
    private Intent tapIntent(int id) {
        ShadowPendingIntent tap = shadowOf(tray.getNotification(id).contentIntent);
        // Android 12+ refuses a PendingIntent that states no mutability; Robolectric does not check.
        assertNotEquals(0, tap.getFlags() & (PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_IMMUTABLE));
        // Android 8+ shows a notification only on a registered channel; Robolectric does not check.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(tray.getNotification(id).getChannelId()));
        return tap.getSavedIntent();
    }

    @Test
    public void fcmTokenAndMessagesReachTheGameTheTrayAndHelpshift() {
        CustomFCMMessageService fcm = Robolectric.buildService(CustomFCMMessageService.class).create().get();
        // A new token must be stored both for the game and for Leanplum.
        fcm.onNewToken("fcm-1");
        assertEquals("fcm-1", RSGenericUtils.GetPushRegistrationID());
        assertEquals("fcm-1", LeanplumPushFirebaseMessagingService.lastToken());

        // A message with a price key is posted as id 0, titled Game, with the price as its text,
        // and its tap opens CYWActivity.
        fcm.onMessageReceived(new RemoteMessage(data("price", "Coins 50% off")));
        Notification shown = tray.getNotification(0);
        assertEquals("Game", shadowOf(shown).getContentTitle());
        assertEquals("Coins 50% off", shadowOf(shown).getContentText());
        assertEquals(CYWActivity.class.getName(), tapIntent(0).getComponent().getClassName());

        // A message whose origin is helpshift is passed whole to Helpshift with the small and
        // adaptive icons configured, and posts nothing: the tray still holds one notification.
        Map<String, String> helpshift = data("origin", "helpshift", "issue", "7");
        fcm.onMessageReceived(new RemoteMessage(helpshift));
        assertEquals(Collections.singletonList(helpshift), Core.handledPushes());
        assertEquals(R.drawable.small_icon, Core.config().get("notificationIcon"));
        assertEquals(R.mipmap.adaptive_icon_round, Core.config().get("largeNotificationIcon"));
        assertEquals(1, tray.size());

        // With the tray emptied and the app flagged as an Amazon build, neither kind of FCM
        // message has an effect: nothing is posted and Helpshift's handled list stays at the one
        // earlier push.
        activity.getSystemService(NotificationManager.class).cancelAll();
        CYWUtil.SetAmazonApp(true);
        fcm.onMessageReceived(new RemoteMessage(data("price", "Amazon")));
        fcm.onMessageReceived(new RemoteMessage(helpshift));
        assertEquals(0, tray.size());
        assertEquals(1, Core.handledPushes().size());
    }

    @Test
    public void fcmNotificationTapIsAPushLaunch() {
        // Posts an FCM notification, then starts CYWActivity with the intent its tap carries;
        // after idle() the game must have received nativeAppLaunchWithPushNotification.
        Robolectric.buildService(CustomFCMMessageService.class).create().get().onMessageReceived(new RemoteMessage(data("price", "Coins")));
        Robolectric.buildActivity(CYWActivity.class, tapIntent(0)).setup();
        idle();
        assertTrue(NativeGame.received("nativeAppLaunchWithPushNotification"));
    }

    @Test
    public void pushChannelsCarryTheSoundVibrationAndLightsTheirNotificationsSet() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Robolectric.buildService(CustomFCMMessageService.class).create().get().onMessageReceived(new RemoteMessage(data("price", "Coins")));
        NotificationChannel fcm = manager.getNotificationChannel(tray.getNotification(0).getChannelId());
        // The FCM notification's channel must hold a vibration pattern of five 500 ms entries and
        // show blue lights.
        assertArrayEquals(new long[] {500, 500, 500, 500, 500}, fcm.getVibrationPattern());
        assertTrue(fcm.shouldShowLights() && fcm.getLightColor() == Color.BLUE);

        String pkg = activity.getPackageName();
        // An ADM receive broadcast aimed at this package, with the package as its category; its
        // notification is also read as id 0 below, so the channel looked up next is the ADM one.
        activity.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(pkg).addCategory(pkg).putExtra("payload", "Free spins"));
        idle();
        NotificationChannel adm = manager.getNotificationChannel(tray.getNotification(0).getChannelId());
        // The ADM channel plays the raw rsnotification resource through an android.resource URI
        // made of the package name and resource id, and vibrates.
        assertEquals(Uri.parse("android.resource://" + pkg + "/" + R.raw.rsnotification), adm.getSound());
        assertTrue(adm.shouldVibrate());
    }

    @Test
    public void admRegistersAndTurnsMessagesIntoNotificationsThatOpenTheGame() {
        // When ADM already holds a registration id, RegisterADM hands it to the game and to
        // Helpshift, and the asserts pass without idle().
        ADM.setRegistrationId("adm-old");
        ADMMessageHandler.RegisterADM(activity);
        assertEquals("adm-old", RSGenericUtils.GetPushRegistrationID());
        assertEquals("adm-old", Core.deviceToken());

        // With no stored id, the id ADM issues next is checked only after idle(), and must then
        // reach both the game and Helpshift.
        ADM.reset();
        ADM.setNextRegistrationId("adm-new");
        ADMMessageHandler.RegisterADM(activity);
        idle();
        assertEquals("adm-new", RSGenericUtils.GetPushRegistrationID());
        assertEquals("adm-new", Core.deviceToken());

        String pkg = activity.getPackageName();
        // The payload becomes the notification text, and the p, type and trackingId extras must be
        // copied onto the tap intent.
        activity.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
                .putExtra("payload", "Free spins").putExtra("p", "42").putExtra("type", "promo").putExtra("trackingId", "t9"));
        idle();
        assertEquals("Free spins", shadowOf(tray.getNotification(0)).getContentText());
        Intent tap = tapIntent(0);
        assertEquals("promo", tap.getStringExtra("type"));
        assertEquals("t9", tap.getStringExtra("trackingId"));
        assertEquals("42", tap.getStringExtra("p"));
        // The tap intent with those extras counts as a push launch for the game.
        Robolectric.buildActivity(CYWActivity.class, tap).setup();
        idle();
        assertTrue(NativeGame.received("nativeAppLaunchWithPushNotification"));
    }

    @Test
    public void imageNotificationShowsTheDownloadedPictureAndTheReferrerIsKept() throws Exception {
        // Reads up to 75 bytes of the asset spin_00.png and serves them at /promo.png from the
        // local server whose base URL serve returns.
        byte[] png = new byte[75];
        activity.getAssets().open("spin_00.png").read(png);
        String url = serve("/promo.png", png);
        // Arguments are the activity, the class name to open and an intent; execute takes the text
        // and image URL, and get() blocks until the task ends so the notification exists before
        // the asserts.
        new SendImageNotification(activity, CYWActivity.class.getName(), new Intent(activity, CYWActivity.class))
                .execute("Big win!", url + "/promo.png").get();
        idle();
        Notification shown = tray.getNotification(1);
        assertEquals("Big win!", shadowOf(shown).getContentText());
        // The big picture is the downloaded image, which the asserts expect to be 8 pixels wide.
        assertEquals(8, shadowOf(shown).getBigPicture().getWidth());
        assertEquals(CYWActivity.class.getName(), tapIntent(1).getComponent().getClassName());

        // An install-referrer broadcast to this package must leave its referrer extra readable
        // from RSGenericUtils.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
                .putExtra("referrer", "utm_source=friend"));
        idle();
        assertEquals("utm_source=friend", RSGenericUtils.GetInstallRefferer());
    }

    @Test
    public void pushesWithoutTextOrPictureStillBehave() throws Exception {
        CustomFCMMessageService fcm = Robolectric.buildService(CustomFCMMessageService.class).create().get();
        // An FCM price of empty text and an ADM broadcast whose message extra is empty both post
        // nothing, even though the ADM one carries a payload.
        fcm.onMessageReceived(new RemoteMessage(data("price", "")));
        String pkg = activity.getPackageName();
        activity.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
                .putExtra("message", "").putExtra("payload", "ignored"));
        idle();
        assertEquals(0, tray.size());

        // A failed download (nothing listens on port 1) still posts the notification, without a picture.
        new SendImageNotification(activity, CYWActivity.class.getName(), new Intent(activity, CYWActivity.class))
                .execute("No picture", "http://127.0.0.1:1/promo.png").get();
        idle();
        // Notification id 1 is posted with no big picture but still has a tap intent.
        assertNull(shadowOf(tray.getNotification(1)).getBigPicture());
        assertNotNull(tray.getNotification(1).contentIntent);
    }
}
