// Stand-in for Play services' AdvertisingIdClient (Play services are not available here): the id a test set, else a failure.
// Hooks:
//   public static void setAdvertisingId(String id)  the device's advertising id (null: Play services unavailable)
//   public static void reset()                      back to unavailable
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;

public class AdvertisingIdClient {

    private static volatile String advertisingId;

    public static void setAdvertisingId(String id) {
        advertisingId = id;
    }

    public static void reset() {
        advertisingId = null;
    }

    /** Blocking call: refused on the main thread, and fails when no id is available. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        String id = advertisingId;
        if (id == null) {
            throw new IOException("Google Play services is not available");
        }
        return new Info(id);
    }

    public static final class Info {

        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
