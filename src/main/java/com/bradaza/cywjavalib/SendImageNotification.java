/*
 * Downloads an image off the main thread and posts it as an expanded big-picture notification
 * whose tap opens the given intent. Callers pass the message text as the first execute argument
 * and the image URL as the second. doInBackground stores the message in a field that onPostExecute
 * reads on the UI thread once the bitmap has arrived.
 */
package com.bradaza.cywjavalib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

    public class SendImageNotification extends AsyncTask<String, Void, Bitmap> {

            Context ctx;
            String classname;
            Intent intent;

            public SendImageNotification(Context context, String classname, Intent intent) {
                super();
                ctx = context;
                this.classname = classname;
                this.intent = intent;
            }

            String message;

            // Do the task in background
            @Override
            protected Bitmap doInBackground(String... params) {


                // AsyncTask makes this write visible to onPostExecute, which runs only after
                // doInBackground returns.
                message = params[0];
                // Stays null when the URL is malformed or the download fails, and that null still
                // reaches onPostExecute.
                Bitmap bitmap = null;
                try {
                    URLConnection connection = new URL(params[1]).openConnection();
                    InputStream in = (InputStream) connection.getContent();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Closing in finally releases the stream even when decodeStream throws.
                        in.close();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            // After the completion of background task
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);


                try {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

                    bigPictureStyle.setBigContentTitle(ctx.getResources().getString(R.string.app_name));
                    bigPictureStyle.setSummaryText(message);
                    bigPictureStyle.bigPicture(result);
                    NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Android 12 (API 31, VERSION_CODES.S) requires PendingIntents to declare
                    // mutability, so FLAG_MUTABLE is passed there and older versions get no flags.
                    // With request code 0 and no update flag, an existing PendingIntent for an
                    // equal intent is reused with its old extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

                    Notification notification = new NotificationCompat.Builder(ctx, CYWActivity.NOTIFICATION_CHANNEL_ID)
                            .setContentIntent(pendingIntent)
                            .setContentTitle(ctx.getResources().getString(R.string.app_name))
                            .setContentText(message)
                            .setSmallIcon(R.mipmap.adaptive_icon_round)
                            .setStyle(bigPictureStyle)
                            .build();
                    // Auto-cancel removes the notification once it is tapped.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // The fixed ID 1 makes each new notification replace the previous one rather
                    // than stack.
                    notificationManager.notify(1, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
