// Stand-in for the Facebook SDK's AttributionIdentifiers (the real SDK is not used here): the attribution id of the device.
package com.facebook.internal;

import android.content.Context;

/**
 * There is no Facebook app on this device to ask, so there is no attribution id until a test sets one.
 *
 * Test hooks:
 *   setDeviceAttributionId(String id) - the attribution id the device reports (null: none).
 */
public final class AttributionIdentifiers {

    private static String deviceAttributionId;

    private final String attributionId;

    private AttributionIdentifiers(String attributionId) {
        this.attributionId = attributionId;
    }

    public static void setDeviceAttributionId(String id) {
        deviceAttributionId = id;
    }

    public static AttributionIdentifiers getAttributionIdentifiers(Context context) {
        return deviceAttributionId == null ? null : new AttributionIdentifiers(deviceAttributionId);
    }

    public String getAttributionId() {
        return attributionId;
    }
}
