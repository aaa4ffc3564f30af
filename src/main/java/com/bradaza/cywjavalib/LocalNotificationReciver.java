package com.bradaza.cywjavalib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * Fires when an alarm set by RSGenericUtils.SetLocalNotification goes off and shows its message.
 * The notification is posted with the key as tag and id 1, so ClearLocalNotification(key) removes
 * it, and a newer alarm with the same key replaces it. A tap opens the game.
 */
public class LocalNotificationReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        String notificationKey = intent.getStringExtra("notificationKey");

        Intent openGame = new Intent(context, CYWActivity.class);
        // From Android 12 a PendingIntent must state its mutability; nothing fills this one in.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openGame, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CYWActivity.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationKey, 1, builder.build());
    }
}
