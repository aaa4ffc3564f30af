// Stand-in for Amazon IAP's PurchasingService (the real SDK is not served here): an in-memory store
// that answers unpaid, delivering responses on the main thread to the registered listener.
// Test hooks:
//   addProduct(sku, price, title, description): stock a product, price as shown, e.g. "$1.99".
//   setPurchaseSuccess(sku, receiptId, productType): the next purchase of sku succeeds with this receipt.
//   addReceipt(sku, receiptId, productType): a receipt the user already holds.
//   setUserId(userId): the user id every response carries.
//   setSupported(false): every request answers NOT_SUPPORTED, as where the Appstore is missing.
//   reset(): empty the store, forget the listener and the user id.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static final Map<String, Product> products = new HashMap<>();
    private static final Map<String, Receipt> answers = new HashMap<>();
    private static final List<Receipt> receipts = new ArrayList<>();
    private static String userId = "";
    private static PurchasingListener listener;
    private static boolean supported = true;

    private PurchasingService() {
    }

    /**
     * The context is ignored here, and a second call replaces the earlier listener.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final UserDataResponse response = new UserDataResponse(supported ? UserDataResponse.RequestStatus.SUCCESSFUL
                : UserDataResponse.RequestStatus.NOT_SUPPORTED, new UserData(userId));
        deliver(l -> l.onUserDataResponse(response));
        return new RequestId();
    }

    public static RequestId getProductData(Set<String> skus) {
        if (skus.size() > 100) {
            throw new IllegalArgumentException("At most 100 SKUs per request.");
        }
        Map<String, Product> found = new HashMap<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                found.put(sku, products.get(sku));
            }
        }
        final ProductDataResponse response = new ProductDataResponse(supported ? ProductDataResponse.RequestStatus.SUCCESSFUL
                : ProductDataResponse.RequestStatus.NOT_SUPPORTED, found);
        deliver(l -> l.onProductDataResponse(response));
        return new RequestId();
    }

    // One page holding every receipt the user holds; reset makes no difference here.
    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId requestId = new RequestId();
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId, supported
                ? PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL : PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED,
                new UserData(userId), new ArrayList<>(receipts), false);
        deliver(l -> l.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    /**
     * The real service opens the Amazon purchase screen for the user. This stub answers at once
     * with no screen, and returns FAILED for any stocked product that has no setPurchaseSuccess
     * answer waiting.
     */
    public static RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        PurchaseResponse.RequestStatus status;
        Receipt receipt = null;
        if (!supported) {
            status = PurchaseResponse.RequestStatus.NOT_SUPPORTED;
        } else if (holds(sku)) {
            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        } else if (answers.containsKey(sku)) {
            receipt = answers.remove(sku);
            receipts.add(receipt);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        } else if (!products.containsKey(sku)) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else {
            status = PurchaseResponse.RequestStatus.FAILED;
        }
        final PurchaseResponse response = new PurchaseResponse(requestId, status, new UserData(userId), receipt);
        deliver(l -> l.onPurchaseResponse(response));
        return requestId;
    }

    // Fulfilling a consumable ends it; entitlements stay held.
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        for (Iterator<Receipt> it = receipts.iterator(); it.hasNext(); ) {
            Receipt receipt = it.next();
            if (receipt.getReceiptId().equals(receiptId) && receipt.getProductType() == ProductType.CONSUMABLE) {
                it.remove();
            }
        }
    }

    private static boolean holds(String sku) {
        for (Receipt receipt : receipts) {
            if (receipt.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private interface Delivery {
        void to(PurchasingListener listener);
    }

    private static void deliver(final Delivery delivery) {
        final PurchasingListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> delivery.to(target));
        }
    }

    public static void addProduct(String sku, String price, String title, String description) {
        products.put(sku, new Product(price, title, description));
    }

    public static void setPurchaseSuccess(String sku, String receiptId, ProductType productType) {
        answers.put(sku, new Receipt(receiptId, sku, productType));
    }

    public static void addReceipt(String sku, String receiptId, ProductType productType) {
        receipts.add(new Receipt(receiptId, sku, productType));
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setSupported(boolean isSupported) {
        supported = isSupported;
    }

    public static void reset() {
        supported = true;
        products.clear();
        answers.clear();
        receipts.clear();
        userId = "";
        listener = null;
    }
}
