// Stand-in for Google Play Billing's AcknowledgePurchaseParams (the real SDK is not served here): the purchase to acknowledge.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set.");
            }
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
