// Stand-in for Adjust's AdjustConfig (the Adjust SDK is not available here): the settings Adjust.onCreate keeps.
// Hooks (read-only for tests):
//   public final String appToken, environment           as given to the constructor
//   public long[] appSecret                             {secretId, info1..info4} once setAppSecret ran (null before)
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final String appToken;
    public final String environment;
    public long[] appSecret;
    public OnAttributionChangedListener attributionListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[] {secretId, info1, info2, info3, info4};
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }
}
