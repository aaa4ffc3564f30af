/*
 * Connects the app to the Adjust SDK. StartSession configures and starts the SDK on the UI thread
 * and keeps the latest attribution in a static field, which GetAtributionParameter reads through
 * numeric field codes. The tracking methods return without doing anything until StartSession has
 * been called. Attribution that already exists at start is reported through
 * nativeAttributionUpdateCallback, and later changes through nativeAttributionChangedCallback.
 */
package com.bradaza.cywjavalib;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;

public class RSAdjustManager {

    /**
     * Codes the caller passes to GetAtributionParameter; 0 and any code not listed here give "".
     */
    private static final int notDefined  = 0;
    private static final int network     = 1;
    private static final int campaign    = 2;
    private static final int adgroup     = 3;
    private static final int creative    = 4;
    private static final int clickLabel  = 5;

    /**
     * Null until the SDK reports attribution; written on the UI thread by StartSession and by the
     * change listener.
     */
    public static AdjustAttribution attributionData;
    /**
     * Set when StartSession is called, before the UI-thread setup runs, so tracking calls made in
     * between already pass their checks.
     */
    public static boolean isSessionStarted = false;

    /**
     * mode 1 selects the production environment and any other value the sandbox; key and info1 to
     * info4 go to setAppSecret unchanged, and the context must be a CYWActivity or the cast
     * throws.
     */
    public static void StartSession(final String adjustKey, final int mode, final int key, final int info1, final int info2, final int info3, final int info4) {
        isSessionStarted = true;
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                String environment;
                if (mode == 1)
                {
                    environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                }
                else
                {
                    environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                }
                AdjustConfig config = new AdjustConfig(CYWUtil.GetInstance().GetContext(), adjustKey, environment);
                config.setAppSecret(key, info1, info2, info3, info4);
                // Stores each new attribution before notifying native code, so a
                // GetAtributionParameter call made from that callback sees the new values.
                config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                    @Override
                    public void onAttributionChanged(AdjustAttribution data) {
                        attributionData = data;
                        RSAdjustManager.nativeAttributionChangedCallback();
                    }
                });
                Adjust.onCreate(config);
                Adjust.onResume();
                Log.v("Adjust", "session started");

                // Picks up attribution the SDK already holds; if none exists yet, no callback
                // fires here and the listener reports it later.
                attributionData = Adjust.getAttribution();
                if (attributionData != null)
                {
                    nativeAttributionUpdateCallback();
                }
            }
        });
    }

    /**
     * Revenue is always recorded in USD; the float price widens to double for setRevenue.
     */
    public static void TrackRevenue( float price, String adjustPurchaseEventToken) {
        if (!isSessionStarted)
        {
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(adjustPurchaseEventToken);
        adjustEvent.setRevenue(price, "USD");
        Adjust.trackEvent(adjustEvent);
    }

    public static void TrackRevenueWithEvent(float price, String transactionID, String adjustPurchaseEventToken) {
        if (!isSessionStarted)
        {
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(adjustPurchaseEventToken);
        adjustEvent.setRevenue(price, "USD");
        // Attaches the transaction ID to the event as its order ID.
        adjustEvent.setOrderId(transactionID);
        Adjust.trackEvent(adjustEvent);
    }

    public static void TrackEvent(String adjustEventToken) {
        if (!isSessionStarted)
        {
            return;
        }
        AdjustEvent adjustEvent = new AdjustEvent(adjustEventToken);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Never returns null: no attribution, code 0, an unknown code or an unset field all give "".
     * For example, code 2 returns the campaign name.
     */
    public static String GetAtributionParameter(int parameter) {
        if (attributionData == null)
        {
            return "";
        }

        String value = "";
        switch (parameter)
        {
            case notDefined:
            {
                break;
            }
            case network:
            {
                value = attributionData.network;
                break;
            }
            case campaign:
            {
                value = attributionData.campaign;
                break;
            }
            case adgroup:
            {
                value = attributionData.adgroup;
                break;
            }
            case creative:
            {
                value = attributionData.creative;
                break;
            }
            case clickLabel:
            {
                value = attributionData.clickLabel;
                break;
            }
        }

        if(value != null)
        {
            return value;
        }
        else
        {
            return "";
        }
    }

    /**
     * Implemented in native code through JNI; the changed callback fires from the listener, and
     * the update callback fires at start only when attribution already exists.
     */
    public native static void nativeAttributionChangedCallback();
    public native static void nativeAttributionUpdateCallback();
}
