// Stand-in for Adjust's OnAttributionChangedListener (the Adjust SDK is not available here).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
