// Stand-in for Amazon Device Messaging's ADMMessageReceiver (the real SDK is not served here): hands each
// ADM broadcast to the handler service class given to the constructor.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> handlerClass;

    public ADMMessageReceiver(Class<?> handlerClass) {
        this.handlerClass = handlerClass;
    }

    // The real receiver starts the handler service; here a fresh handler runs the intent at once.
    @Override
    public void onReceive(Context context, Intent intent) {
        ADMMessageHandlerBase handler;
        try {
            handler = (ADMMessageHandlerBase) handlerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        handler.attach(context.getApplicationContext());
        handler.handle(intent);
    }
}
