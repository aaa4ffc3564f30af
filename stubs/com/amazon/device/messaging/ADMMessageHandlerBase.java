// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase (the real SDK is not served here): a service
// that turns ADM intents into onRegistered / onUnregistered / onRegistrationError / onMessage calls.
package com.amazon.device.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class ADMMessageHandlerBase extends Service {

    public ADMMessageHandlerBase(String className) {
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String errorId);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void attach(Context base) {
        attachBaseContext(base);
    }

    void handle(Intent intent) {
        if (!ADM.REGISTRATION.equals(intent.getAction())) {
            onMessage(intent);
        } else if (intent.hasExtra("error")) {
            onRegistrationError(intent.getStringExtra("error"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(intent.getStringExtra("unregistered"));
        } else {
            onRegistered(intent.getStringExtra("registration_id"));
        }
    }
}
