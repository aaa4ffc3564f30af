// Stand-in for Adjust's AdjustAttribution (the Adjust SDK is not available here): where the install came from.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
}
