/*
 * Receives push messages through ADM and posts them as local notifications. RegisterADM does
 * nothing on devices without ADM support. Otherwise it either starts registration or, when an ID
 * already exists, stores that ID through RSGenericUtils and hands it to Core. onRegistered does
 * the same for an ID that the service delivers later. onMessage reads the text and campaign fields
 * from the intent extras and builds an intent for the package's launch activity that carries those
 * fields. It then shows that intent as a single notification.
 */
package com.bradaza.cywjavalib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.helpshift.Core;

public class ADMMessageHandler extends ADMMessageHandlerBase {

    /**
     * Names ADMMessageHandler to the base receiver, so the broadcasts it gets are passed to this
     * handler class.
     */
    public static class ADMReceiver extends ADMMessageReceiver {
        public ADMReceiver() {
            super(com.bradaza.cywjavalib.ADMMessageHandler.class);
        }
    }

    /**
     * The no-argument form uses the class's own name as the handler name, and the other
     * constructor lets a caller choose the name.
     */
    public ADMMessageHandler() {
        super(ADMMessageHandler.class.getName());
    }

    public ADMMessageHandler(final String className) {
        super(className);
    }

    /**
     * With no stored ID, registration only starts here and the new ID arrives later in
     * onRegistered. With an existing ID, it is stored and registered at once.
     */
    public static void RegisterADM(Context context) {
        final ADM adm = new ADM(context);
        if (adm.isSupported()) {
            final String registrationId = adm.getRegistrationId();
            if (registrationId == null) {
                adm.startRegister();
            }
            else {
                Log.v("ADM", "register id = " + registrationId);
                RSGenericUtils.SetPushRegistrationID(registrationId);
                Core.registerDeviceToken(context, registrationId);
            }
        }
    }

    /**
     * Follows the same steps as the existing-ID branch of RegisterADM, so either path leaves the
     * ID recorded in both places.
     */
    @Override
    protected void onRegistered(final String newRegistrationId) {

        Log.v("ADM", "reg id = " + newRegistrationId);
        RSGenericUtils.SetPushRegistrationID(newRegistrationId);
        Core.registerDeviceToken(getApplicationContext(), newRegistrationId);
    }

    /**
     * Only logged, and the stored registration ID is left as it was.
     */
    @Override
    protected void onUnregistered(final String registrationId) {

        Log.v("ADM", "onUnregistered reg id = " + registrationId);
    }

    @Override
    protected void onRegistrationError(final String errorId) {

        Log.v("ADM", "error id = " + errorId);
    }

    @Override
    protected void onMessage(final Intent intent) {

        final Context context = getApplicationContext();
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        String className = launchIntent.getComponent().getClassName();

        // A plain message comes under "message". Otherwise the text is read from "payload" and its
        // ID from "p", so message_id stays empty for the first form.
        final Bundle bundle = intent.getExtras();
        String message = bundle.getString("message");
        String message_id = "";
        if (message == null) {
            message = bundle.getString("payload");
            message_id = bundle.getString("p");
        }

        // A missing type becomes an empty string, as trackingId does below, so the extras put on
        // the notification intent are never null.
        String campaignType = bundle.getString("type");
        if (campaignType == null) {
            campaignType = "";
        }

        String trackingId = bundle.getString("trackingId");
        if (trackingId == null) {
            trackingId = "";
        }

        Log.v("ADM", "message = " + message);
        // Nothing is shown for a null or empty message.
        if (message != null && !message.isEmpty()) {

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // CYWActivity is the target whenever the launch activity's class cannot be loaded by
            // name.
            Class<?> mainActivityClass = CYWActivity.class;
            try {
                mainActivityClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            Intent notificationIntent = new Intent(context, mainActivityClass);
            notificationIntent.putExtra("type", campaignType);
            notificationIntent.putExtra("trackingId", trackingId);
            notificationIntent.putExtra("p", message_id);
            // From API 31 (S) a mutability flag must be given, so FLAG_MUTABLE is added there.
            // FLAG_UPDATE_CURRENT lets the newest extras replace those of an earlier pending
            // intent with request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

            Resources res = context.getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CYWActivity.ADM_CHANNEL_ID);

            builder.setContentIntent(pendingIntent).setColor(context.getResources().getColor(R.color.my_notif_color)).setSmallIcon(R.drawable.small_icon).setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.adaptive_icon_round)).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(res.getString(R.string.app_name)).setContentText(message).setSound(Uri.parse("android.resource://" + packageName + "/" + R.raw.rsnotification)).setDefaults(NotificationCompat.DEFAULT_VIBRATE);

            // The notification ID is fixed at 0, so each new message replaces the previous
            // notification instead of adding another.
            notificationManager.notify(0, builder.build());
        }
    }
}
