// Stand-in for Amazon IAP's ProductType (the real SDK is not served here).
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE,
    ENTITLED
}
