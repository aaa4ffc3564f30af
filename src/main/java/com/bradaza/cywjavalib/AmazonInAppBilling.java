/*
 * Connects native code to the in-app purchasing service. Static methods send requests, and one
 * registered listener instance receives the asynchronous responses. The listener reports results
 * through native callbacks, each posted to the UI thread of the CYWActivity. SetupInappBilling has
 * to run before any request goes out, and a product query made earlier is remembered and sent from
 * there. Product details are fetched in batches of 100, then each price is split into a number
 * string and a currency code, and after that existing purchases are queried. Receipts wait per SKU
 * in unconsumedProductReceipts until ConsumePurchase reports fulfillment, and all of this state is
 * static and shared.
 */
package com.bradaza.cywjavalib;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AmazonInAppBilling implements PurchasingListener {
    /**
     * Set true by SetupInappBilling as soon as the listener is registered. While it is false,
     * product queries are deferred and purchases are reported as cancelled.
     */
    static boolean connectionEstablished;
    /**
     * Null until the first successful product response. IsProductInventoryEmpty tests only for
     * null, so an empty map still counts as loaded.
     */
    static Map<String, Product> productInventory;
    /**
     * Filled by onUserDataResponse after GetUserDetails succeeds.
     */
    static String userID = "";
    /**
     * The last SKU list given to QueryProductDetails, kept even when the query is deferred. Its
     * first entry decides which price the currency is detected from.
     */
    static String[] productListStore = {};
    /**
     * Maps SKU to price. When the symbol was recognised, the symbol, commas and whitespace are
     * removed, so "$1,299.00" becomes "1299.00".
     */
    static Map<String, String> priceMap = new HashMap<String, String>();
    /**
     * Maps SKU to currency code, which is "USD" when no symbol matched the first product's price.
     */
    static Map<String, String> currencyMap = new HashMap<String, String>();
    /**
     * Maps currency code to symbol and is rebuilt from every available locale once all batches are
     * loaded.
     */
    static Map<String, String> currencySymbolMap = new HashMap<String, String>();
    /**
     * Receipts by SKU that have not yet been reported as fulfilled. A later receipt for the same
     * SKU replaces the earlier one.
     */
    static Map<String, Receipt> unconsumedProductReceipts = new HashMap<String, Receipt>();
    /**
     * Set by GetAndRestorePurchasedItems so that the next purchase-updates response keeps only
     * entitlements.
     */
    static boolean restorationProcess = false;

    /**
     * Batch bookkeeping: the required count is the number of 100-SKU requests for the current
     * query. The made count holds the successful responses so far and also sets where the next
     * batch starts.
     */
    static int productLoadCallsRequired = 1;
    static int productLoadCallsMade = 0;
    static String[] productListToQuery = null;
    /**
     * Set when a query arrives before setup, so that SetupInappBilling sends it.
     */
    static boolean callQueryProductsMethod;

    /**
     * Like every wrapper below, posts the native call to the UI thread, which needs the context
     * held by CYWUtil to be a CYWActivity.
     */
    private static void ProductsLoadedCallBack() {

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                nativeProductsLoadedCallBack();
            }
        });
    }

    private static void ProductsLoadFailedCallBack(final String message) {

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                nativeProductsLoadFailedCallBack(message);
            }
        });
    }
    private static void ProductPurchasedCallBack(final String id) {

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                nativeProductPurchasedCallBack(id);
            }
        });
    }
    private static void ProductPurchaseFailedCallBack(final String message) {

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                nativeProductPurchaseFailedCallBack(message);
            }
        });
    }
    private static void ProductPurchaseCancelledCallBack(final String message) {

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                nativeProductPurchaseCancelledCallBack(message);
            }
        });
    }
    private static void ProductReceiptAdapterCallBack(final String product,
                                                      final String receipt, final String signature,
                                                      final String requestID,final String userID) {

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                nativeProductReceiptAdapterCallBack(product,receipt,signature,requestID,userID);
            }
        });
    }
    private static void ProductRestoreFailedCallBack(final String message) {

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                nativeProductRestoreFailedCallBack(message);
            }
        });
    }

    /**
     * Implemented in native code through JNI, so these names and signatures have to match the
     * native side.
     */
    public static native void nativeProductsLoadedCallBack();
    public static native void nativeProductsLoadFailedCallBack(String message);
    public static native void nativeProductPurchasedCallBack(String id);
    public static native void nativeProductPurchaseFailedCallBack(String message);
    public static native void nativeProductPurchaseCancelledCallBack(String message);
    public static native void nativeProductReceiptAdapterCallBack(String product,String receipt,
                                                                   String signature,String requestID,
                                                                   String userID);
    public static native void nativeProductRestoreFailedCallBack(String message);


    /**
     * Only tells whether any product response has arrived, not whether any products were found.
     */
    public static boolean IsProductInventoryEmpty() {
        if (productInventory == null) {
            return true;
        }
        return false;
    }

    public static int GetProductCount() {
        if (productInventory != null) {
            return productInventory.size();
        }
        return 0;
    }

    public static boolean ProductExist(String productId) {
        if (productInventory != null && productInventory.get(productId) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the store's formatted price string, while GetLocalPrice returns the stripped number
     * from priceMap. An unknown ID gives "NOT AVAILABLE".
     */
    public static String GetPrice(String productId) {
        if (productInventory != null && productInventory.get(productId) != null) {
            return productInventory.get(productId).getPrice();
        }
        return "NOT AVAILABLE";
    }

    public static String GetLocalPrice(String productId) {
        if (priceMap != null && priceMap.containsKey(productId)) {
            return priceMap.get(productId);
        }
        return "NOT AVAILABLE";
    }

    public static String GetCurrencyCode(String productId) {
        if (currencyMap != null && currencyMap.containsKey(productId)) {
            return currencyMap.get(productId);
        }
        return "NOT AVAILABLE";
    }

    /**
     * When the SKU has no currency entry the lookup yields null, which no key in the symbol map
     * matches, so "NOT AVAILABLE" is returned.
     */
    public static String GetPriceLocalSymbol(String productId) {
        // The symbol map is keyed by currency code, so the SKU's currency is looked up first.
        if (currencySymbolMap != null && currencySymbolMap.containsKey(currencyMap.get(productId))) {
            return currencySymbolMap.get(currencyMap.get(productId));
        }
        return "NOT AVAILABLE";
    }

    public static String GetDescription(String productId) {
        if (productInventory != null && productInventory.get(productId) != null) {
            return productInventory.get(productId).getDescription();
        }
        return "NOT AVAILABLE";

    }

    public static String GetTitle(String productId) {
        if (productInventory != null && productInventory.get(productId) != null) {
            return productInventory.get(productId).getTitle();
        }
        return "NOT AVAILABLE";
    }

    /**
     * True from the moment a receipt is stored by a purchase or update until ConsumePurchase
     * removes it.
     */
    public static boolean IsItemPurchased(String productId) {
        if (unconsumedProductReceipts.containsKey(productId)) {
            return true;
        }
        return false;
    }

    public static boolean IsConnectionEstablished() {
        return connectionEstablished;
    }

    /**
     * A failed or unsupported status leaves userID unchanged.
     */
    public void onUserDataResponse(UserDataResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                UserData userData = response.getUserData();
                userID = userData.getUserId();
                break;
            case FAILED:
            case NOT_SUPPORTED:

                break;
        }
    }

    public void onProductDataResponse(ProductDataResponse response) {
        boolean switchToPurchase = false;

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                // Counts this batch. The count also moves the offset that getProductData uses for
                // the next request.
                productLoadCallsMade += 1;

                // The first batch's map becomes the inventory and clears the derived maps. On a
                // repeat query the inventory is already set, so new entries merge with the earlier
                // ones and those maps are not cleared.
                if (productInventory == null) {
                    productInventory = response.getProductData();

                    priceMap.clear();
                    currencyMap.clear();
                    currencySymbolMap.clear();
                } else {
                    productInventory.putAll(response.getProductData());
                }

                // Example: 250 SKUs need 3 calls. The first two responses request the next batch,
                // and the third runs the price parsing below.
                if (productLoadCallsMade == productLoadCallsRequired) {
                    Locale[] lstLocales;
                    boolean symbolFound = false;

                    lstLocales = Locale.getAvailableLocales(); // all locales available at runtime

                    for (Locale locale : lstLocales) {
                        try {
                            // Locales with no currency throw here and are skipped. getSymbol uses
                            // the default locale, so each code maps to one symbol however many
                            // locales share it.
                            Currency cur = Currency.getInstance(locale);
                            currencySymbolMap.put(cur.getCurrencyCode(), cur.getSymbol());
                        } catch (Exception e)
                        {

                        }

                        }

                    // The first SKU in the stored list is the reference used for detecting the
                    // currency.
                    String productSku = productListStore[0];
                    String price = productInventory.get(productSku).getPrice();

                    // Detect the currency from the symbol the first product's price starts with
                    Iterator it = currencySymbolMap.entrySet().iterator();
                    String currSym = "";
                    String currencyCode = "USD";
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        // Symbols are tried in the map's iteration order, and the first one that
                        // prefixes the price is taken.
                        currSym = (String) pair.getValue();

                        if (price.startsWith(currSym)) {
                            symbolFound = true;
                            currencyCode = (String) pair.getKey();
                            // Strips the symbol, thousands separators and whitespace, for example
                            // "$1,299.00" becomes "1299.00".
                            price = price.replace(currSym, "");
                            price = price.replaceAll(",", "");
                            price = price.replaceAll("\\s+", "");
                            priceMap.put(productSku, price);
                            currencyMap.put(productSku, currencyCode);
                            break;
                        }
                    }

                    // With no match, the raw price is kept and the code stays "USD".
                    if (!symbolFound) {
                        priceMap.put(productSku, price);
                        currencyMap.put(productSku, currencyCode);
                    }


                    // Remaining SKUs reuse the symbol and code detected from the first one. SKUs
                    // the store did not return are logged and skipped.
                    for (int j = 1; j < productListStore.length; j++) {
                        productSku = productListStore[j];

                        if (!productInventory.containsKey(productSku)) {
                            Log.i("Amazon InApp", "Product not loaded : " + productSku);
                            continue;
                        }

                        price = productInventory.get(productSku).getPrice();
                        if (symbolFound) {
                            price = price.replace(currSym, "");
                            price = price.replaceAll(",", "");
                            price = price.replaceAll("\\s+", "");
                            priceMap.put(productSku, price);
                            currencyMap.put(productSku, currencyCode);
                        } else {
                            priceMap.put(productSku, price);
                            currencyMap.put(productSku, currencyCode);
                        }
                    }

                    // Only after every batch is in does it notify native code and then query
                    // existing purchases.
                    switchToPurchase = true;
                    ProductsLoadedCallBack();
                } else {
                    // Request the next batch of products
                    getProductData();
                }
                break;
            case FAILED:
                // A failed batch sends the response text to the load-failed callback, and no
                // further batches are requested.
                ProductsLoadFailedCallBack(response.toString());
                break;
            case NOT_SUPPORTED:
                ProductsLoadFailedCallBack(response.toString());
                break;
        }

        if (switchToPurchase) {
            // Fetch existing purchases
            GetPurchasedItems();
        }
    }

    /**
     * Each accepted receipt is stored and reported to native code. The response text goes in the
     * signature slot, together with the request ID and the user ID.
     */
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Boolean purchaseItemFound = false;
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                for (Receipt r : response.getReceipts()) {
                    // During restoration, receipts that are not entitlements are neither stored
                    // nor reported.
                    if (restorationProcess) {
                        // Validate that it is an entitlement product
                        if (r.getProductType() != ProductType.ENTITLED) {
                            continue;
                        }
                    }
                    unconsumedProductReceipts.put(r.getSku(), r);
                    purchaseItemFound = true;

                    ProductReceiptAdapterCallBack(r.getSku(),r.getReceiptId(),response.toString(),
                            response.getRequestId().toString(),
                            response.getUserData().getUserId());
                }

                // During a restore in which nothing was accepted, the next page is requested when
                // the response says there is more. Otherwise the restore-failed callback fires.
                if (!purchaseItemFound && restorationProcess) {
                    if (response.hasMore()) {
                        PurchasingService.getPurchaseUpdates( false );
                    } else {
                        ProductRestoreFailedCallBack("No Item to restore");
                    }
                }
                break;
            case FAILED:
                // Failures are sent to the restore-failed callback even when the request came from
                // GetPurchasedItems.
                ProductRestoreFailedCallBack("Failed Querying Purchased Items");
                break;
            case NOT_SUPPORTED:
                ProductRestoreFailedCallBack("Failed Querying Purchased Items");
                break;
        }
        // Cleared after every response, whatever its status.
        restorationProcess = false;
    }

    /**
     * A successful purchase is stored as an unconsumed receipt and reported. The purchased
     * callback fires only later, from ConsumePurchase.
     */
    public void onPurchaseResponse(PurchaseResponse response) {

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                unconsumedProductReceipts.put(response.getReceipt().getSku(), response.getReceipt());
                ProductReceiptAdapterCallBack(response.getReceipt().getSku(),
                        response.getReceipt().getReceiptId(),
                        response.toString(), response.getRequestId().toString(),
                        response.getUserData().getUserId());
                break;
            case FAILED:
                ProductPurchaseFailedCallBack("Purchase failed or cancelled");
                break;
            // For an item already owned, restoration is started so that the existing receipt is
            // reported instead.
            case ALREADY_PURCHASED:
                // Load item by restoration
                GetAndRestorePurchasedItems();
                break;
            case INVALID_SKU:
                ProductPurchaseFailedCallBack("Invalid Sku for request");
                break;
            case NOT_SUPPORTED:
                ProductPurchaseFailedCallBack("Purchase not supported");
                break;
        }
    }

    /**
     * Registers a new listener instance and marks the connection as ready at once, without waiting
     * for any response.
     */
    public static void SetupInappBilling(){
        Context context = CYWUtil.GetInstance().GetContext();
        AmazonInAppBilling amazonInAppBilling = new AmazonInAppBilling();
        PurchasingService.registerListener(context, amazonInAppBilling);
        connectionEstablished = true;
        // A product query asked for before setup is sent now.
        if (callQueryProductsMethod) {
            callQueryProductsMethod = false;
            QueryProductDetails(productListStore);
        }
    }

    public static void SetUserID(final String userID) {
    }

    /**
     * The result arrives in onUserDataResponse.
     */
    public static void GetUserDetails(){
        PurchasingService.getUserData();
    }



    public static void QueryProductDetails(final String[] productList) {
        productListStore = productList;

        if (connectionEstablished) {
            productListToQuery = productList;
            // Example: 250 SKUs give ceil(2.5) = 3 calls. Resetting the made count restarts
            // batching from index 0.
            productLoadCallsRequired = (int) Math.ceil(productList.length / 100.0f);
            productLoadCallsMade = 0;
            getProductData();
        } else {
            // productListStore is still updated; SetupInappBilling sends the request.
            callQueryProductsMethod = true;
        }
    }

    // Queries the next batch of at most 100 products
    private static void getProductData() {
        // Batch n covers indices from n*100 up to min(n*100+100, length), exclusive. With 250 SKUs
        // and 2 calls made it sends 200 to 249, and duplicate SKUs collapse in the set.
        int fromVal = productLoadCallsMade * 100;
        int toVal = fromVal + 100 >= productListToQuery.length ? productListToQuery.length
                : fromVal + 100;

        Set<String> products = new HashSet<String>();
        for (int i = fromVal; i < toVal; i++) {
            products.add(productListToQuery[i]);
        }
        PurchasingService.getProductData(products);
    }

    /**
     * A non-restoring query whose results arrive in onPurchaseUpdatesResponse without any
     * filtering by product type.
     */
    public static void GetPurchasedItems(){
        PurchasingService.getPurchaseUpdates(false);
    }

    public static void GetAndRestorePurchasedItems() {
        // The flag is set before the request, so the response that arrives is filtered to
        // entitlements.
        restorationProcess = true;
        PurchasingService.getPurchaseUpdates(true);
    }

    /**
     * If setup has not run, the cancelled callback fires. A SKU with a stored receipt starts
     * restoration with a toast instead of a new purchase.
     */
    public static void MakePurchase(final String productId) {
        if (connectionEstablished) {
            // Check that product is not already in receipt waiting to be consumed
            if (IsItemPurchased(productId)) {

                ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                    public void run() {
                      Toast.makeText(CYWUtil.GetInstance().GetContext(),"Restoring Purchase",Toast.LENGTH_SHORT).show();
                    }
                });

                // Load item by restoration
                GetAndRestorePurchasedItems();
            } else {
                PurchasingService.purchase(productId);
            }
        } else {
            ProductPurchaseCancelledCallBack("Connection Not Established");
        }
    }

    // Function that consume purchase by sending notify fulfillment and update inventory.
    public static void ConsumePurchase(String productId) {
        // Remove product from list
        if (unconsumedProductReceipts.containsKey(productId)) {
            // Fulfillment is sent with the stored receipt's ID before the entry is removed. The
            // purchased callback below fires whether or not a receipt was stored.
            PurchasingService.notifyFulfillment(unconsumedProductReceipts.get(productId).getReceiptId(),FulfillmentResult.FULFILLED);
            unconsumedProductReceipts.remove(productId);
        }

        // Report the consumed purchase to the native side
        ProductPurchasedCallBack(productId);
    }
}
