// Stand-in for Google Play Billing's Purchase (the real SDK is not served here): one purchase and its JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {

    /**
     * Google Play also defines UNSPECIFIED_STATE = 0.
     */
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String sku;
    private final String orderId;
    private final String signature;
    private final int purchaseState;
    private final boolean acknowledged;
    private final String originalJson;

    Purchase(String sku, String orderId, String signature, int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.orderId = orderId;
        // The signature is the test's string (null becomes empty), not Google Play's signature
        // over the purchase JSON.
        this.signature = signature == null ? "" : signature;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        try {
            this.originalJson = new JSONObject()
                    .put("orderId", orderId)
                    .put("productIds", new JSONArray().put(sku))
                    .put("purchaseToken", getPurchaseToken())
                    .put("purchaseState", purchaseState)
                    .put("acknowledged", acknowledged)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    Purchase acknowledged() {
        return new Purchase(sku, orderId, signature, purchaseState, true);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public String getPurchaseToken() {
        // Built from the order id ("A1" gives "token:A1"); Google Play issues opaque tokens
        // instead.
        return "token:" + orderId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
