// Stand-in for Google Play Billing's BillingClient (the real SDK is not served here): an in-memory store
// that answers unpaid, delivering results on the main thread through the caller's listeners.
// Test hooks:
//   addProduct(sku, type, price, micros, currencyCode, title, description): stock a product for SKU queries.
//   setPurchaseAnswer(sku, purchaseState, orderId, signature): the next purchase of sku ends in that state.
//   setPurchaseError(sku, responseCode, debugMessage): the next purchase of sku ends in that store error.
//   addOwnedPurchase(sku, type, orderId, signature, acknowledged): a purchase the user already holds.
//   disconnect(): the last connected client hears onBillingServiceDisconnected.
//   failConnections(count): the next count connections are lost as soon as they start.
//   reset(): empty the store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Google Play's client, no call here checks that a connection is ready, so queries,
 * purchases, acknowledgements and consumes answer even before startConnection or after
 * endConnection.
 */
public class BillingClient {

    /**
     * Only six codes are defined here, while Google Play's client also has SERVICE_DISCONNECTED,
     * BILLING_UNAVAILABLE, ITEM_UNAVAILABLE, DEVELOPER_ERROR, ERROR and others.
     */
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> answers = new HashMap<>();
    private static final Map<String, BillingResult> errors = new HashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>(); // by purchase token
    private static final Map<String, String> ownedTypes = new HashMap<>(); // purchase token -> SKU type
    private static BillingClient lastConnected;
    private static int failingConnections;

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while Google Play's builder needs one and its build() rejects a
     * null context.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        if (failingConnections > 0) {
            failingConnections--;
            post(stateListener::onBillingServiceDisconnected);
            return;
        }
        this.stateListener = stateListener;
        lastConnected = this;
        post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void endConnection() {
        stateListener = null;
    }

    /**
     * Subscriptions always report OK and every other feature FEATURE_NOT_SUPPORTED, with no store
     * check, whereas Google Play's client asks the store and reports SERVICE_DISCONNECTED when not
     * connected.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return ok();
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported.");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(ok(), found));
    }

    /**
     * No purchase screen opens and the activity is ignored; the outcome comes from the test hooks
     * (a set error first, then ITEM_ALREADY_OWNED for a held SKU, then the set answer, else
     * USER_CANCELED), and the returned result is always OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails details = params.skuDetails;
        final BillingResult result;
        final List<Purchase> purchases;
        BillingResult error = errors.remove(details.getSku());
        if (error != null) {
            result = error;
            purchases = null;
        } else if (ownedSku(details.getSku())) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            purchases = null;
        } else {
            Purchase answer = answers.remove(details.getSku());
            if (answer == null) {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled.");
                purchases = null;
            } else {
                own(answer, details.getType());
                result = ok();
                purchases = Collections.singletonList(answer);
            }
        }
        post(() -> listener.onPurchasesUpdated(result, purchases));
        return ok();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (ownedTypes.get(purchase.getPurchaseToken()).equals(skuType)) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(ok(), list);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = owned.get(params.purchaseToken);
        final BillingResult result;
        if (purchase == null) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        } else {
            owned.put(params.purchaseToken, purchase.acknowledged());
            result = ok();
        }
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult result;
        if (owned.remove(params.purchaseToken) == null) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        } else {
            ownedTypes.remove(params.purchaseToken);
            result = ok();
        }
        post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    private static boolean ownedSku(String sku) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getSkus().get(0).equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static void own(Purchase purchase, String type) {
        owned.put(purchase.getPurchaseToken(), purchase);
        ownedTypes.put(purchase.getPurchaseToken(), type);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void addProduct(String sku, String type, String price, long micros, String currencyCode,
                                  String title, String description) {
        products.put(sku, new SkuDetails(sku, type, price, micros, currencyCode, title, description));
    }

    public static void setPurchaseAnswer(String sku, int purchaseState, String orderId, String signature) {
        answers.put(sku, new Purchase(sku, orderId, signature, purchaseState, false));
    }

    public static void setPurchaseError(String sku, int responseCode, String debugMessage) {
        errors.put(sku, new BillingResult(responseCode, debugMessage));
    }

    public static void addOwnedPurchase(String sku, String type, String orderId, String signature, boolean acknowledged) {
        own(new Purchase(sku, orderId, signature, Purchase.PurchaseState.PURCHASED, acknowledged), type);
    }

    public static void disconnect() {
        final BillingClient client = lastConnected;
        if (client != null && client.stateListener != null) {
            final BillingClientStateListener stateListener = client.stateListener;
            client.stateListener = null;
            post(stateListener::onBillingServiceDisconnected);
        }
    }

    public static void failConnections(int count) {
        failingConnections = count;
    }

    public static void reset() {
        failingConnections = 0;
        products.clear();
        answers.clear();
        errors.clear();
        owned.clear();
        ownedTypes.clear();
        lastConnected = null;
    }
}
