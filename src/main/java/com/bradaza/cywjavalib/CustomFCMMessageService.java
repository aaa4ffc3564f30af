/*
 * Receives Firebase push messages on top of the Leanplum push service and records each refreshed
 * token. It either passes Helpshift-origin pushes to Helpshift or shows a local notification built
 * from the "price" field. When CYWUtil.IsAmazonApp() is true, onMessageReceived does nothing.
 * Otherwise it lets the superclass handle the message first and then branches on the "origin" data
 * key. Non-Helpshift messages go to sendNotification, which opens the package's launcher activity
 * on tap and posts on the CYWActivity push channel.
 */
package com.bradaza.cywjavalib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.leanplum.LeanplumPushFirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

public class CustomFCMMessageService extends LeanplumPushFirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // The superclass is called before RSGenericUtils stores the token, so the push service
        // also receives the new token.
        super.onNewToken(token);

        RSGenericUtils.SetPushRegistrationID(token);
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        // This returns before super is called, so neither the push service nor the code below sees
        // the message in that case.
        if(CYWUtil.IsAmazonApp())
            return;
        // let the push service handle the message first
        super.onMessageReceived(message);

        Map<String, String> data = message.getData();
        String origin = data.get("origin");
        // A missing "origin" key gives null and falls through to the price path.
        if(origin != null && origin.equals("helpshift"))
        {
            HashMap<String, Object> config = new HashMap<>();
            config.put("notificationIcon",R.drawable.small_icon);
            config.put("largeNotificationIcon", R.mipmap.adaptive_icon_round);
            // Helpshift is initialised and then installed with the key and app id from string
            // resources and the icon config, before handlePush is called.
            Core.init(Support.getInstance());
            try {
                Core.install(this.getApplication(), this.getApplication().getApplicationContext().getString(R.string.helpshift_key), "studio.helpshift.example", this.getApplication().getApplicationContext().getString(R.string.helpshift_app_id), config);
                Core.handlePush(this, data);
                return;
            } catch (InstallException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            // custom data for notification message
            String price = message.getData().get("price");
            // A null or empty price shows nothing, so data {"price":""} returns here.
            if(price == null || price.length() == 0)
                return;

            sendNotification(this.getApplicationContext().getResources().getString(R.string.app_name), price);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }  // end on message received


    private void sendNotification(String messageTitle, String messageBody) {

        String packageName = this.getApplicationContext().getPackageName();
        // The class name of the package's launch activity is looked up through the launch intent,
        // so the tap opens whatever activity the launcher starts.
        String activityName = this.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        Class<?> activityClass = null;
        try {
            activityClass = Class.forName(activityName);
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent(this, activityClass); // launch activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Marks the tap as a push launch, as the ADM notification's tap is marked.
        intent.putExtra("trackingId", "");

        // From Android 12 (S) on, PendingIntent needs an explicit mutability flag, so FLAG_MUTABLE
        // is added to UPDATE_CURRENT. Request code 0 means each new intent updates the same
        // pending intent.
        int pIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            pIntentFlags |= PendingIntent.FLAG_MUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pIntentFlags);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CYWActivity.PUSH_CHANNEL_ID)
                .setSmallIcon(R.drawable.small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.adaptive_icon_round))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setVibrate(new long[] {500,500,500,500,500})
                .setLights(Color.BLUE, 1, 1)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so each new price notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
