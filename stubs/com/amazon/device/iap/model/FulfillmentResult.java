// Stand-in for Amazon IAP's FulfillmentResult (the real SDK is not served here).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
