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

/**
 * Amazon in-app purchasing bridge. All state is static and shared; results reach native code
 * through the callbacks below.
 */
public class AmazonInAppBilling implements PurchasingListener {
    static boolean connectionEstablished;
    static Map<String, Product> productInventory;
    static String userID = "";
    static String[] productListStore = {};
    static Map<String, String> priceMap = new HashMap<String, String>();
    static Map<String, String> currencyMap = new HashMap<String, String>();
    static Map<String, String> currencySymbolMap = new HashMap<String, String>();
    /**
     * One receipt per SKU; a later receipt for the same SKU overwrites the earlier one. An entry
     * stays until ConsumePurchase.
     */
    static Map<String, Receipt> unconsumedProductReceipts = new HashMap<String, Receipt>();
    static boolean restorationProcess = false;

    /**
     * Product data is requested in batches of at most 100 SKUs. The maps are filled only after
     * productLoadCallsMade reaches productLoadCallsRequired.
     */
    static int productLoadCallsRequired = 1;
    static int productLoadCallsMade = 0;
    static String[] productListToQuery = null;
    static boolean callQueryProductsMethod;

    /**
     * Each callback posts to the UI thread, so native code runs there. The context must be a
     * CYWActivity.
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
                                                      final String reciept, final String signature,
                                                      final String requestID,final String userID) {

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            public void run() {
                nativeProductReceiptAdapterCallBack(product,reciept,signature,requestID,userID);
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

    public static native void nativeProductsLoadedCallBack();
    public static native void nativeProductsLoadFailedCallBack(String message);
    public static native void nativeProductPurchasedCallBack(String id);
    public static native void nativeProductPurchaseFailedCallBack(String message);
    public static native void nativeProductPurchaseCancelledCallBack(String message);
    public static native void nativeProductReceiptAdapterCallBack(String product,String reciept,
                                                                   String signature,String requestID,
                                                                   String userID);
    public static native void nativeProductRestoreFailedCallBack(String message);


    /**
     * True only until the first successful product response, even if that response holds no
     * products.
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

    public static boolean ProductExist(String APP_ID) {
        if (productInventory != null && productInventory.get(APP_ID) != null) {
            return true;
        }
        return false;
    }

    public static String GetPrice(String APP_ID) {
        if (productInventory != null && productInventory.get(APP_ID) != null) {
            return productInventory.get(APP_ID).getPrice();
        }
        // "NOT AVAILABLE" is the sentinel every getter returns for an unknown SKU.
        return "NOT AVAILABLE";
    }

    public static String GetLocalPrice(String APP_ID) {
        if (priceMap != null && priceMap.containsKey(APP_ID)) {
            return priceMap.get(APP_ID);
        }
        return "NOT AVAILABLE";
    }

    public static String GetCurrencyCode(String APP_ID) {
        if (currencyMap != null && currencyMap.containsKey(APP_ID)) {
            return currencyMap.get(APP_ID);
        }
        return "NOT AVAILABLE";
    }

    public static String GetPriceLocalSymbol(String APP_ID) {
        // The symbol map is keyed by currency code, so the SKU's currency is looked up first.
        if (currencySymbolMap != null && currencySymbolMap.containsKey(currencyMap.get(APP_ID))) {
            return currencySymbolMap.get(currencyMap.get(APP_ID));
        }
        return "NOT AVAILABLE";
    }

    public static String GetDescription(String APP_ID) {
        if (productInventory != null && productInventory.get(APP_ID) != null) {
            return productInventory.get(APP_ID).getDescription();
        }
        return "NOT AVAILABLE";

    }

    public static String GetTitle(String APP_ID) {
        if (productInventory != null && productInventory.get(APP_ID) != null) {
            return productInventory.get(APP_ID).getTitle();
        }
        return "NOT AVAILABLE";
    }

    /**
     * True from a successful purchase or restore until ConsumePurchase removes the receipt.
     */
    public static boolean IsItemPurchased(String APP_ID) {
        if (unconsumedProductReceipts.containsKey(APP_ID)) {
            return true;
        }
        return false;
    }

    public static boolean IsConnectionEstablished() {
        return connectionEstablished;
    }

    public void onUserDataResponse(UserDataResponse paramUserDataResponse) {
        switch (paramUserDataResponse.getRequestStatus()) {
            case SUCCESSFUL:
                UserData localUserData = paramUserDataResponse.getUserData();
                userID = localUserData.getUserId();
                break;
            case FAILED:
            case NOT_SUPPORTED:

                break;
        }
    }

    public void onProductDataResponse(ProductDataResponse paramProductDataResponse) {
        String str = "";
        boolean switchToPurchase = false;

        switch (paramProductDataResponse.getRequestStatus()) {
            case SUCCESSFUL:
                productLoadCallsMade += 1;

                // The first successful response replaces the inventory and clears the derived
                // maps. Later batches merge into it. Nothing here resets productInventory, so a
                // later query merges as well.
                if (productInventory == null) {
                    productInventory = paramProductDataResponse.getProductData();

                    priceMap.clear();
                    currencyMap.clear();
                    currencySymbolMap.clear();
                } else {
                    productInventory.putAll(paramProductDataResponse.getProductData());
                }

                if (productLoadCallsMade == productLoadCallsRequired) {
                    Locale[] lstLocales;
                    int i = 0;

                    // Maps currency code to symbol. Locales without a currency throw and are
                    // skipped. When several locales share a code, the last symbol wins.
                    lstLocales = Locale.getAvailableLocales(); // all locales available at runtime

                    for (Locale locale : lstLocales) {
                        try {
                            Currency cur = Currency.getInstance(locale);
                            currencySymbolMap.put(cur.getCurrencyCode(), cur.getSymbol());
                        } catch (Exception localException)
                        {

                        }

                        }

                    // The currency is detected from the first SKU in productListStore only, so
                    // that SKU must be present in the inventory.
                    String productSku = productListStore[0];
                    String persePrice = productInventory.get(productSku).getPrice();

                    // Detect the currency from the symbol the first product's price starts with
                    Iterator it = currencySymbolMap.entrySet().iterator();
                    String currSym = "";
                    String currencyCode = "USD";
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        currSym = (String) pair.getValue();

                        if (persePrice.startsWith(currSym)) {
                            i = 1;
                            currencyCode = (String) pair.getKey();
                            persePrice = persePrice.replace(currSym, "");
                            persePrice = persePrice.replaceAll(",", "");
                            persePrice = persePrice.replaceAll("\\s+", "");
                            priceMap.put(productSku, persePrice);
                            currencyMap.put(productSku, currencyCode);
                            break;
                        }
                    }

                    // No symbol matched: the raw price string is stored and the code defaults to
                    // "USD".
                    if (i == 0) {
                        priceMap.put(productSku, persePrice);
                        currencyMap.put(productSku, currencyCode);
                    }


                    // Starts at 1 because index 0 was handled above. The other SKUs reuse the
                    // first product's symbol and code without detecting their own.
                    for (int j = 1; j < productListStore.length; j++) {
                        productSku = productListStore[j];

                        if (!productInventory.containsKey(productSku)) {
                            Log.i("Amazon InApp", "Product not loaded : " + productSku);
                            continue;
                        }

                        persePrice = productInventory.get(productSku).getPrice();
                        if (i == 1) {
                            persePrice = persePrice.replace(currSym, "");
                            persePrice = persePrice.replaceAll(",", "");
                            persePrice = persePrice.replaceAll("\\s+", "");
                            priceMap.put(productSku, persePrice);
                            currencyMap.put(productSku, currencyCode);
                        } else {
                            priceMap.put(productSku, persePrice);
                            currencyMap.put(productSku, currencyCode);
                        }
                    }

                    // Existing purchases are fetched only once all batches have loaded.
                    switchToPurchase = true;
                    ProductsLoadedCallBack();
                } else {
                    // Request the next batch of products
                    getProductData();
                }
                break;
            case FAILED:
                ProductsLoadFailedCallBack(paramProductDataResponse.toString());
                break;
            case NOT_SUPPORTED:
                ProductsLoadFailedCallBack(paramProductDataResponse.toString());
                break;
        }

        if (switchToPurchase) {
            // Fetch existing purchases
            GetPurchasedItems();
        }
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse paramPurchaseUpdatesResponse) {
        Boolean purchaseItemFound = false;
        switch (paramPurchaseUpdatesResponse.getRequestStatus()) {
            case SUCCESSFUL:
                for (Receipt r : paramPurchaseUpdatesResponse.getReceipts()) {
                    // A restore keeps only ENTITLED receipts; a plain query keeps every product
                    // type.
                    if (restorationProcess) {
                        // Validate that it is an entitlement product
                        if (r.getProductType() != ProductType.ENTITLED) {
                            continue;
                        }
                    }
                    unconsumedProductReceipts.put(r.getSku(), r);
                    purchaseItemFound = true;

                    // The response's toString is passed in the signature slot.
                    ProductReceiptAdapterCallBack(r.getSku(),r.getReceiptId(),paramPurchaseUpdatesResponse.toString(),
                            paramPurchaseUpdatesResponse.getRequestId().toString(),
                            paramPurchaseUpdatesResponse.getUserData().getUserId());
                }

                // Paging through hasMore happens only during a restore that has found nothing so
                // far. An exhausted restore reports failure.
                if (!purchaseItemFound && restorationProcess) {
                    if (paramPurchaseUpdatesResponse.hasMore()) {
                        PurchasingService.getPurchaseUpdates( false );
                    } else {
                        ProductRestoreFailedCallBack("No Item to restore");
                    }
                }
                break;
            case FAILED:
                ProductRestoreFailedCallBack("Failed Querying Purchased Items");
                break;
            case NOT_SUPPORTED:
                ProductRestoreFailedCallBack("Failed Querying Purchased Items");
                break;
        }
        // Cleared after every response, including failures, so each restore covers one request.
        restorationProcess = false;
    }

    public void onPurchaseResponse(PurchaseResponse paramPurchaseResponse) {

        switch (paramPurchaseResponse.getRequestStatus()) {
            case SUCCESSFUL:
                unconsumedProductReceipts.put(paramPurchaseResponse.getReceipt().getSku(), paramPurchaseResponse.getReceipt());
                ProductReceiptAdapterCallBack(paramPurchaseResponse.getReceipt().getSku(),
                        paramPurchaseResponse.getReceipt().getReceiptId(),
                        paramPurchaseResponse.toString(), paramPurchaseResponse.getRequestId().toString(),
                        paramPurchaseResponse.getUserData().getUserId());
                break;
            case FAILED:
                ProductPurchaseFailedCallBack("Purchase failed or cancelled");
                break;
            // The store's ALREADY_PURCHASED result is turned into a restore rather than a failure.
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

    public static void SetupInappBilling(){
        Context context = CYWUtil.GetInstance().GetContext();
        AmazonInAppBilling amazonInAppBilling = new AmazonInAppBilling();
        PurchasingService.registerListener(context, amazonInAppBilling);
        // Set as soon as the listener is registered, without waiting for any response.
        connectionEstablished = true;
        // A product query asked for before setup is sent now.
        if (callQueryProductsMethod) {
            callQueryProductsMethod = false;
            QueryProductDetails(productListStore);
        }
    }

    /**
     * Intentionally empty; userID is set only from onUserDataResponse.
     */
    public static void SetUserID(final String userID) {
    }

    public static void GetUserDetails(){
        PurchasingService.getUserData();
    }



    public static void QueryProductDetails(final String[] productList) {
        productListStore = productList;

        if (connectionEstablished) {
            productListToQuery = productList;
            // Float division rounds up. For example, 250 SKUs need ceil(2.5) = 3 requests.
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
        // Batch n covers indices [n*100, min(n*100+100, length)). For 250 SKUs: 0–99, 100–199,
        // 200–249. This relies on productLoadCallsMade counting completed batches.
        int fromVal = productLoadCallsMade * 100;
        int toVal = fromVal + 100 >= productListToQuery.length ? productListToQuery.length
                : fromVal + 100;

        Set<String> products = new HashSet<String>();
        for (int i = fromVal; i < toVal; i++) {
            products.add(productListToQuery[i]);
        }
        PurchasingService.getProductData(products);
    }

    public static void GetPurchasedItems(){
        PurchasingService.getPurchaseUpdates(false);
    }

    public static void GetAndRestorePurchasedItems() {
        // Must be set before the request so the response is filtered as a restore.
        restorationProcess = true;
        PurchasingService.getPurchaseUpdates(true);
    }

    public static void MakePurchase(final String APP_ID) {
        if (connectionEstablished) {
            // Check that product is not already in receipt waiting to be consumed
            if (IsItemPurchased(APP_ID)) {

                ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                    public void run() {
                      Toast.makeText(CYWUtil.GetInstance().GetContext(),"Restoring Purchase",Toast.LENGTH_SHORT).show();
                    }
                });

                // Load item by restoration
                GetAndRestorePurchasedItems();
            } else {
                PurchasingService.purchase(APP_ID);
            }
        } else {
            // Reported as a cancellation, not a failure.
            ProductPurchaseCancelledCallBack("Connection Not Established");
        }
    }

    // Function that consume purchase by sending notify fulfillment and update inventory.
    public static void ConsumePurchase(String APP_ID) {
        // Remove product from list
        if (unconsumedProductReceipts.containsKey(APP_ID)) {
            // Fulfillment is sent with the stored receipt id before the entry is removed. The
            // purchased callback below fires even when no receipt was held.
            PurchasingService.notifyFulfillment(unconsumedProductReceipts.get(APP_ID).getReceiptId(),FulfillmentResult.FULFILLED);
            unconsumedProductReceipts.remove(APP_ID);
        }

        // Report the consumed purchase to the native side
        ProductPurchasedCallBack(APP_ID);
    }
}
