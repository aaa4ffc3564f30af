// Stand-in for Amazon Device Messaging's ADM client (the real SDK is not served here): a registration id in memory.
// Test hooks:
//   setRegistrationId(id): the device already holds this id.
//   setNextRegistrationId(id): startRegister() takes this id and sends it to the app's ADM receiver.
//   reset(): no id held, none to hand out.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

public class ADM {
    static final String REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";

    private static String registrationId;
    private static String nextRegistrationId;

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return true;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    // With no id to hand out, registration never answers.
    public void startRegister() {
        if (nextRegistrationId == null) {
            return;
        }
        registrationId = nextRegistrationId;
        nextRegistrationId = null;
        Intent intent = new Intent(REGISTRATION)
                .setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra("registration_id", registrationId);
        context.sendBroadcast(intent);
    }

    public static void setRegistrationId(String id) {
        registrationId = id;
    }

    public static void setNextRegistrationId(String id) {
        nextRegistrationId = id;
    }

    public static void reset() {
        registrationId = null;
        nextRegistrationId = null;
    }
}
