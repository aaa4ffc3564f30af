package com.bradaza.cywjavalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumPushFirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PushTest extends GameTest {
    private ShadowNotificationManager tray;
    private HttpServer server;

    @Before
    public void reset() {
        Leanplum.reset();
        Core.reset();
        ADM.reset();
        RSGenericUtils.SetPushRegistrationID("");
        tray = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @After
    public void restore() {
        CYWUtil.SetAmazonApp(false);
        if (server != null) server.stop(0);
    }

    private Map<String, String> data(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    // Sent as octet-stream: unlike Android, the JVM's getContent() turns image/* into an AWT image source.
    private String serve(String path, byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, x -> { x.getResponseHeaders().add("Content-Type", "application/octet-stream"); x.sendResponseHeaders(200, body.length); x.getResponseBody().write(body); x.close(); });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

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
        fcm.onNewToken("fcm-1");
        assertEquals("fcm-1", RSGenericUtils.GetPushRegistrationID());
        assertEquals("fcm-1", LeanplumPushFirebaseMessagingService.lastToken());

        fcm.onMessageReceived(new RemoteMessage(data("price", "Coins 50% off")));
        Notification shown = tray.getNotification(0);
        assertEquals("Game", shadowOf(shown).getContentTitle());
        assertEquals("Coins 50% off", shadowOf(shown).getContentText());
        assertEquals(CYWActivity.class.getName(), tapIntent(0).getComponent().getClassName());

        Map<String, String> helpshift = data("origin", "helpshift", "issue", "7");
        fcm.onMessageReceived(new RemoteMessage(helpshift));
        assertEquals(Collections.singletonList(helpshift), Core.handledPushes());
        assertEquals(R.drawable.small_icon, Core.config().get("notificationIcon"));
        assertEquals(R.mipmap.adaptive_icon_round, Core.config().get("largeNotificationIcon"));
        assertEquals(1, tray.size());

        activity.getSystemService(NotificationManager.class).cancelAll();
        CYWUtil.SetAmazonApp(true);
        fcm.onMessageReceived(new RemoteMessage(data("price", "Amazon")));
        fcm.onMessageReceived(new RemoteMessage(helpshift));
        assertEquals(0, tray.size());
        assertEquals(1, Core.handledPushes().size());
    }

    @Test
    public void admRegistersAndTurnsMessagesIntoNotificationsThatOpenTheGame() {
        ADM.setRegistrationId("adm-old");
        ADMMessageHandler.RegisterADM(activity);
        assertEquals("adm-old", RSGenericUtils.GetPushRegistrationID());
        assertEquals("adm-old", Core.deviceToken());

        ADM.reset();
        ADM.setNextRegistrationId("adm-new");
        ADMMessageHandler.RegisterADM(activity);
        idle();
        assertEquals("adm-new", RSGenericUtils.GetPushRegistrationID());
        assertEquals("adm-new", Core.deviceToken());

        String pkg = activity.getPackageName();
        activity.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
                .putExtra("payload", "Free spins").putExtra("p", "42").putExtra("type", "promo").putExtra("trackingId", "t9"));
        idle();
        assertEquals("Free spins", shadowOf(tray.getNotification(0)).getContentText());
        Intent tap = tapIntent(0);
        assertEquals("promo", tap.getStringExtra("type"));
        assertEquals("t9", tap.getStringExtra("trackingId"));
        assertEquals("42", tap.getStringExtra("p"));
        Robolectric.buildActivity(CYWActivity.class, tap).setup();
        idle();
        assertTrue(NativeGame.received("nativeAppLaunchWithPushNotification"));
    }

    @Test
    public void imageNotificationShowsTheDownloadedPictureAndTheReferrerIsKept() throws Exception {
        byte[] png = new byte[75];
        activity.getAssets().open("spin_00.png").read(png);
        String url = serve("/promo.png", png);
        new SendImageNotification(activity, CYWActivity.class.getName(), new Intent(activity, CYWActivity.class))
                .execute("Big win!", url + "/promo.png").get();
        idle();
        Notification shown = tray.getNotification(1);
        assertEquals("Big win!", shadowOf(shown).getContentText());
        assertEquals(8, shadowOf(shown).getBigPicture().getWidth());
        assertEquals(CYWActivity.class.getName(), tapIntent(1).getComponent().getClassName());

        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
                .putExtra("referrer", "utm_source=friend"));
        idle();
        assertEquals("utm_source=friend", RSGenericUtils.GetInstallRefferer());
    }

    @Test
    public void pushesWithoutTextOrPictureStillBehave() throws Exception {
        CustomFCMMessageService fcm = Robolectric.buildService(CustomFCMMessageService.class).create().get();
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
        assertNull(shadowOf(tray.getNotification(1)).getBigPicture());
        assertNotNull(tray.getNotification(1).contentIntent);
    }
}
