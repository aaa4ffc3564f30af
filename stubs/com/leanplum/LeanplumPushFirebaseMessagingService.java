// Stand-in for Leanplum's FCM push service (Firebase and Leanplum are not available here): a Service that keeps the push token.
// Hooks:
//   public static String lastToken()  the token last given to onNewToken (null before; Leanplum.reset() clears it)
package com.leanplum;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.messaging.RemoteMessage;

public class LeanplumPushFirebaseMessagingService extends Service {

    private static volatile String lastToken;

    public void onNewToken(String token) {
        lastToken = token;
    }

    /** Leanplum's own notifications are not shown here. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Not bindable; messages arrive through onMessageReceived. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static String lastToken() {
        return lastToken;
    }

    static void clearToken() {
        lastToken = null;
    }
}
