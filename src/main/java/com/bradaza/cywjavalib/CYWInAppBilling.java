/*
 * Connects one shared Google Play BillingClient, caches product details by product ID, launches
 * purchases, acknowledges or consumes them, and reports each outcome to native code through
 * callbacks posted to the CYWActivity UI thread. All state is static and shared by every method.
 * SetupInappBilling must have finished with OK (ConnectionEstablished true) before
 * QueryProductDetails, MakePurchase or GetPurchasedItems do real work, and the price getters only
 * return data once QueryProductDetails has filled skuDetailsList. Purchases arrive from the store
 * or are replayed from queryPurchases through one listener, which stores them in purchasedItems by
 * order ID; MakePurchase and ConsumePurchase then search that map by product ID. OnPause,
 * ReconnectOnResume and DisposeBilling decide whether a lost connection is started again.
 */
package com.bradaza.cywjavalib;

import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CYWInAppBilling 
{
    /**
     * Rebuilt by every SetupInappBilling call and set to null by DisposeBilling; the methods that
     * use it expect a setup to have run first.
     */
    public static BillingClient billingClient; 
    /**
     * Receives store purchase results, and GetAndRestorePurchasedItems and QueryProductDetails
     * also call it directly to replay purchases returned by queryPurchases.
     */
    public static PurchasesUpdatedListener purchasesUpdatedListener;

    static List<String> skuList = new ArrayList<>();
    /**
     * Product details keyed by product ID; entries are added or overwritten but not removed, so a
     * repeated query replaces older details for the same ID.
     */
    static Map<String, SkuDetails> skuDetailsList = new HashMap<String, SkuDetails>();
    /**
     * Purchases in the PURCHASED state keyed by order ID; ConsumePurchase removes an entry once it
     * is done with it, and IsItemPurchased matches entries by their first product ID.
     */
    static Map<String, Purchase> purchasedItems = new HashMap<String, Purchase>();

    /**
     * Becomes true only when onBillingSetupFinished reports OK; a disconnect and DisposeBilling
     * set it back to false.
     */
    static boolean ConnectionEstablished = false;
    /**
     * DisposeBilling sets this so the disconnect that follows does not start a reconnect;
     * SetupInappBilling clears it again.
     */
    static boolean _isDisposed = false;
    /**
     * True while startConnection is waiting for its result; ReconnectOnResume checks it so a
     * second client is not started during that wait.
     */
    static boolean IsConnecting = false;
    /**
     * OnPause sets this and ReconnectOnResume clears it; while it is set, a disconnect does not
     * retry.
     */
    static boolean _isAppstateOnPause = false;
    /**
     * Set to true when a successful INAPP details query finds subscriptions supported, and never
     * reset here; it controls the SUBS details query and the subscription restore.
     */
    static boolean SubscriptionEnabled = false;
    /**
     * Counts disconnects since the last finished setup; with the check below, at most five
     * automatic reconnects run in a row.
     */
    static int tryCount = 0;
    /**
     * Order ID of the last match found by IsItemPurchased, or empty after a miss; MakePurchase and
     * ConsumePurchase read it straight after calling IsItemPurchased.
     */
    static String ownedItemOrderId = "";

    public static void SetUserID(final String UserID)
    {
    }

    /**
     * Each callback helper posts to the activity's UI thread before calling native code, so native
     * handlers run on that thread whichever thread the billing result arrived on; the context must
     * be a CYWActivity or the cast throws.
     */
    private static void ProductsLoadedCallBack() 
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
        new Runnable()
        {
            @Override
            public void run() 
            {
                nativeProductsLoadedCallBack();
            }
        });
    }

    /**
     * Receives the billing debug message of a failed INAPP or SUBS details query.
     */
    private static void ProductsLoadFailedCallBack(final String Message) 
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
        new Runnable()
        {
            @Override
            public void run()
            {
                nativeProductsLoadFailedCallBack(Message);
            }
        });
    }

    /**
     * Fired only from ConsumePurchase: after a successful consume, or at once for a product cached
     * with the SUBS type.
     */
    private static void ProductPurchasedCallBack(final String Id)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
        new Runnable()
        {
            @Override
            public void run() 
            {
                nativeProductPurchasedCallBack(Id);
            }
        });
    }

    /**
     * Fired for each purchase still PENDING, with its first product ID; no receipt is sent and no
     * acknowledgement is requested for it yet.
     */
    private static void ProductPurchasePendingCallBack(final String Id)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
        new Runnable()
        {
            @Override
            public void run() 
            {
                nativeProductPurchasePendingCallBack(Id);
            }
        });
    }

    /**
     * Used for any purchase update whose response code is not handled as OK, USER_CANCELED or
     * ITEM_ALREADY_OWNED, including OK with a null purchase list.
     */
    private static void ProductPurchaseFailedCallBack(final String Message)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
        new Runnable()
        {
            @Override
            public void run() 
            {
                nativeProductPurchaseFailedCallBack(Message);
            }
        });
    }

    /**
     * Cancellation covers user cancellation, an already owned item, purchase states other than
     * PURCHASED or PENDING, a flow that throws while launching, and no connection.
     */
    private static void ProductPurchaseCancelledCallBack(final String Message)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
        new Runnable()
        {
            @Override
            public void run() 
            {
                nativeProductPurchaseCancelledCallBack(Message);
            }
        });
    }

    /**
     * Fired when restore finds no purchase, or when GetPurchasedItems runs without a connection.
     */
    private static void ProductRestoreFailedCallBack(final String Message)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
        new Runnable()
        {
            @Override
            public void run() 
            {
                nativeProductRestoreFailedCallBack(Message);
            }
        });
    }

    /**
     * Builds {"receipt":{"Currency","Price","PriceMicro"}} from the cached details of the product
     * and sends it to native code with the two purchase strings; callers pass the purchase's
     * original JSON as transactionId and its signature as purchaseToken. Example: cached details
     * priced "$0.99" with 990000 micros give "PriceMicro":990000.
     */
    private static void ProductReceiptAdapterCallBack(final String Id, final String transactionId, final String purchaseToken)
    {
        JSONObject receiptParent = new JSONObject();
        JSONObject receipt = new JSONObject();

        // Details exist only if QueryProductDetails loaded this ID; otherwise all three fields
        // hold the text "Not Loaded", so PriceMicro is a number in one case and a string in the
        // other.
        SkuDetails sku = skuDetailsList.get(Id);
        if(sku != null)
        {
            try
            {
                receipt.put("Currency",sku.getPriceCurrencyCode());
                receipt.put("Price",sku.getPrice());
                receipt.put("PriceMicro", sku.getPriceAmountMicros());
                receiptParent.put("receipt",receipt);
            }
            catch (JSONException e)
            {
                // If a put throws, the exception is printed and whatever was built so far is still
                // sent, possibly an empty object.
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                receipt.put("Currency","Not Loaded");
                receipt.put("Price","Not Loaded");
                receipt.put("PriceMicro", "Not Loaded");
                receiptParent.put("receipt",receipt);
            }
            catch (JSONException e) 
            {
                e.printStackTrace();
            }
        }
        // Serialized on the calling thread so the posted runnable only carries strings.
        final String infoList = receiptParent.toString();
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
        new Runnable()
        {
            @Override
            public void run() 
            {
                nativeProductReceiptAdapterCallBack(Id, transactionId, purchaseToken,infoList);
            }
        });
    }

    /**
     * Builds a new listener and client on each call and starts the connection; the result arrives
     * later in onBillingSetupFinished, so ConnectionEstablished is still false when this returns.
     * Clearing _isDisposed lets a setup after DisposeBilling retry on disconnects again.
     */
    public static void SetupInappBilling() 
    {
        IsConnecting = true;
        _isDisposed = false;
        purchasesUpdatedListener = 
        new PurchasesUpdatedListener()
        {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) 
                {
                    for (Purchase purchase : purchases) 
                    {
                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) 
                        {
                            // Stored before the receipt goes out so later IsItemPurchased and
                            // GetPurchasedItems calls find it; a replay with the same order ID
                            // overwrites the entry.
                            purchasedItems.put(purchase.getOrderId(),purchase);
                            String original_json = purchase.getOriginalJson();
                            String signature = purchase.getSignature();
                            // Only the first product ID of a purchase is used for reporting and
                            // matching.
                            String skuID = purchase.getSkus().get(0);

                            // Native code receives the receipt before acknowledgement is
                            // requested; handlePurchase skips purchases that are already
                            // acknowledged.
                            ProductReceiptAdapterCallBack(skuID,original_json, signature);

                            handlePurchase(purchase);
                        } 
                        else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                        {
                            String skuID = purchase.getSkus().get(0);
                            ProductPurchasePendingCallBack(skuID);
                        } 
                        else 
                        {
                            // Any state other than PURCHASED or PENDING is reported as cancelled,
                            // using the debug message of the whole batch result.
                            ProductPurchaseCancelledCallBack(billingResult.getDebugMessage());
                        }
                    }
                }
                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                {
                    ProductPurchaseCancelledCallBack(billingResult.getDebugMessage());
                } 
                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) 
                {
                    // An already owned item is reported as cancelled, not failed; MakePurchase
                    // avoids launching a flow when the item is already in purchasedItems.
                    ProductPurchaseCancelledCallBack(billingResult.getDebugMessage());
                } 
                else 
                {
                    ProductPurchaseFailedCallBack(billingResult.getDebugMessage());
                }
            }
        };
        // The client uses the utility's context, the listener above and pending purchases enabled,
        // which lets PENDING states reach the listener.
        billingClient = BillingClient.newBuilder(CYWUtil.GetInstance().GetContext()).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        billingClient.startConnection(
        new BillingClientStateListener() 
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) 
            {
                Log.d("result",""+billingResult.getResponseCode());

                // A non-OK result only leaves ConnectionEstablished false; no retry happens here,
                // only on a service disconnect.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) 
                {
                    // The BillingClient is ready.
                    ConnectionEstablished = true;
                }
                IsConnecting = false;
                // Reset on every finished setup, OK or not, so the retry limit counts only
                // consecutive disconnects.
                tryCount = 0;
            }
            
            @Override
            public void onBillingServiceDisconnected()
            {
                IsConnecting = false;
                ConnectionEstablished = false;
                Log.d("disconnect","disconnected");
                // Example: with no setup finishing in between, disconnects raise tryCount to 1
                // through 5 and each one retries; the sixth makes it 6 and stops, leaving
                // reconnection to ReconnectOnResume or QueryProductDetails.
                tryCount++;

                if(tryCount <= 5)
                {
                    // No retry after DisposeBilling or while paused; ReconnectOnResume covers the
                    // paused case.
                    if(!_isDisposed && !_isAppstateOnPause) 
                    {
                        try 
                        {
                            SetupInappBilling();
                        } 
                        catch (Exception ex) 
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears the pause flag and reconnects only when the client is neither connected nor
     * connecting, so repeated resumes do not stack clients.
     */
    public static void ReconnectOnResume()
    {
        _isAppstateOnPause = false;

        if(ConnectionEstablished == false && IsConnecting == false) 
        {
            try 
            {
                SetupInappBilling();
            } 
            catch (Exception ex) 
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only blocks automatic reconnects; an open connection stays open.
     */
    public static void OnPause() 
    {
        _isAppstateOnPause = true;
    }

    /**
     * Billing results reach purchasesUpdatedListener, not an activity result, so this always
     * reports the result as unhandled.
     */
    public static boolean OnActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }    

    /**
     * On the UI thread, queries subscription purchases only, and only once an earlier
     * QueryProductDetails has set SubscriptionEnabled. Any purchases found are replayed through
     * the listener, which stores, reports and acknowledges them; otherwise, including when
     * subscriptions are off, restore failure is reported.
     */
    public static void GetAndRestorePurchasedItems()
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
            new Runnable()
            {
                @Override
                public void run() 
                {
                    Purchase.PurchasesResult queryPurchase = null; 
                    List<Purchase> purchasesList = null;
                    boolean foundUnAckItem = false;

                    if(SubscriptionEnabled == true)
                    {
                        queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if(queryPurchase != null) 
                        {
                            purchasesList = queryPurchase.getPurchasesList(); 
                        
                            if(purchasesList != null && purchasesList.size() != 0) 
                            {
                                // Set whenever the query returned any purchase, acknowledged or
                                // not.
                                foundUnAckItem = true;
                                purchasesUpdatedListener.onPurchasesUpdated(queryPurchase.getBillingResult(),purchasesList);
                            }
                        }
                    }

                    if(foundUnAckItem == false)
                    {
                        ProductRestoreFailedCallBack("No Item to restore");
                    }  
                }
            }
        );
    }  

    /**
     * When connected, copies the IDs, queries INAPP details, then SUBS details with the same IDs
     * if supported, and replays owned INAPP purchases. When not connected, only setup starts, and
     * the caller has to query again once connected.
     */
    public static void QueryProductDetails(final String[] _productList)
    {
        if(ConnectionEstablished)
        {
            final List<String> productList = new ArrayList<String>();
            int len = _productList.length;
            for(int index = 0; index < len; index++) 
            {
                productList.add(_productList[index]);
            }

            ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        // The same ID list is used for both queries; an ID that matches no product
                        // of a type just yields no details for it.
                        params.setSkusList(productList).setType(BillingClient.SkuType.INAPP);

                        billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener()
                            {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> _skuDetailsList) 
                                {
                                    if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) 
                                    {
                                        for (SkuDetails skuDetails : _skuDetailsList) 
                                        {
                                            String sku = skuDetails.getSku();
                                            skuDetailsList.put(sku,skuDetails);
                                        }

                                        // Checked after every successful INAPP query; once true it
                                        // stays true.
                                        if(billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK)
                                        {
                                            SubscriptionEnabled = true;
                                        }

                                        // Without subscriptions the loaded callback fires now.
                                        // Otherwise it waits for the SUBS query, and a failure
                                        // there reports load failed even though the INAPP details
                                        // are already cached.
                                        if(SubscriptionEnabled == false)
                                        {
                                            ProductsLoadedCallBack();
                                        }
                                        else
                                        {
                                            SkuDetailsParams.Builder subParams = SkuDetailsParams.newBuilder();
                                            subParams.setSkusList(productList).setType(BillingClient.SkuType.SUBS);

                                            billingClient.querySkuDetailsAsync(subParams.build(),
                                                new SkuDetailsResponseListener()
                                                {
                                                    @Override
                                                    public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> _skuDetailsList) 
                                                    {
                                                        if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) 
                                                        {
                                                            for (SkuDetails skuDetails : _skuDetailsList) 
                                                            {
                                                                String sku = skuDetails.getSku();
                                                                skuDetailsList.put(sku,skuDetails);
                                                            }
                                                            ProductsLoadedCallBack();
                                                        }
                                                        else
                                                        {
                                                            ProductsLoadFailedCallBack(billingResult.getDebugMessage());
                                                        }
                                                    }
                                                }
                                            );
                                        }

                                        // Runs right after the SUBS query starts, without waiting
                                        // for it, so with subscriptions on, owned INAPP purchases
                                        // can be replayed before the loaded callback fires.
                                        Purchase.PurchasesResult queryPurchase = null; 
                                        List<Purchase> purchasesList = null;

                                        // Owned INAPP purchases replayed through the listener end
                                        // up in purchasedItems, which is how MakePurchase later
                                        // knows an item is owned.
                                        queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                        if(queryPurchase != null)
                                        {
                                            purchasesList = queryPurchase.getPurchasesList(); 
                                        
                                            if(purchasesList != null && purchasesList.size() != 0) 
                                            {
                                                purchasesUpdatedListener.onPurchasesUpdated(queryPurchase.getBillingResult(),purchasesList);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        ProductsLoadFailedCallBack(billingResult.getDebugMessage()); 
                                    }
                                }
                            }
                        );
                    }
                }
            );
        }
        else
        {
            // Not connected: setup starts, and this call makes no details query and fires no
            // callback.
            try 
            {
                SetupInappBilling();
            } 
            catch (Exception ex) 
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * True only for an ID whose details QueryProductDetails has cached.
     */
    public static boolean ProductExist(String productId)
    {
        if(skuDetailsList != null) 
        {
            SkuDetails sku = skuDetailsList.get(productId);
            if(sku != null) 
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the store's formatted price string, or the literal "NOT AVAILABLE" for an ID with no
     * cached details; the getters below follow the same fallback.
     */
    public static String GetPrice(String productId) 
    {
        if(skuDetailsList != null) 
        {
            SkuDetails sku = skuDetailsList.get(productId);
            if(sku != null) 
            {
                return sku.getPrice();
            }
        }

        return "NOT AVAILABLE";
    }

    public static String GetDescription(String productId) 
    {
        if(skuDetailsList != null) 
        {
            SkuDetails sku = skuDetailsList.get(productId);
            if(sku != null) 
            {
                return sku.getDescription();
            }
        }

        return "NOT AVAILABLE";
    }

    public static String GetTitle(String productId) 
    {
        if(skuDetailsList != null) 
        {
            SkuDetails sku = skuDetailsList.get(productId);
            if(sku != null) 
            {
                return sku.getTitle();
            }
        }

        return "NOT AVAILABLE";
    }

    /**
     * Divides micros by one million in float and returns the number as text; example: 990000
     * micros gives "0.99". Float precision can change the last digits for large amounts.
     */
    public static String GetLocalPrice(String productId) 
    {
        if(skuDetailsList != null) 
        {
            SkuDetails sku = skuDetailsList.get(productId);
            if(sku != null) 
            {
                return (float)sku.getPriceAmountMicros()/(float)1000000 + "";
            }
        }

        return "NOT AVAILABLE";
    }

    /**
     * Returns the same formatted price as GetPrice, which includes the currency symbol.
     */
    public static String GetPriceLocalSymbol(String productId) 
    {
        if(skuDetailsList != null) 
        {
            SkuDetails sku = skuDetailsList.get(productId);
            if(sku != null) 
            {
                return sku.getPrice();
            }
        }

        return "NOT AVAILABLE";
    }

    /**
     * Returns the ISO 4217 code reported with the cached details.
     */
    public static String GetCurrencyCode(String productId) 
    {
        if(skuDetailsList != null) 
        {
            SkuDetails sku = skuDetailsList.get(productId);
            if(sku != null) 
            {
                return sku.getPriceCurrencyCode();
            }
        }

        return "NOT AVAILABLE";
    }

    /**
     * For a product already in purchasedItems no flow starts: the stored purchase is reported
     * again through GetPurchasedItems, using the order ID IsItemPurchased just recorded. Otherwise
     * the flow launches on the UI thread, and its outcome arrives in the listener.
     */
    public static void MakePurchase(final String productId) 
    {
        if(ConnectionEstablished) 
        {
            if(IsItemPurchased(productId))
            {
                GetPurchasedItems(ownedItemOrderId);
            }
            else
            {
                ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
                    new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            try 
                            {
                                // Any exception while building or launching the flow is reported
                                // to native code as a cancellation with "Billing Error".
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(productId)).build();
                                billingClient.launchBillingFlow(((CYWActivity)CYWUtil.GetInstance().GetContext()), flowParams).getResponseCode();
                            }
                            catch (Exception e) 
                            {
                                ProductPurchaseCancelledCallBack("Billing Error");
                                e.printStackTrace();
                            }
                        }
                    }
                );
            }
        }
        else
        {
            ProductPurchaseCancelledCallBack("Billing Unavailable");
        }
    }

    /**
     * Re-sends the receipt for a stored purchase and acknowledges it if needed. A null or unknown
     * order ID returns without any callback, while a missing connection reports restore failure.
     */
    public static void GetPurchasedItems(String orderID)
    {
        if(ConnectionEstablished) 
        {
            if(orderID != null && purchasedItems.containsKey(orderID) == true)
            {
                Purchase purchasedItem = purchasedItems.get(orderID);

                String original_json = purchasedItem.getOriginalJson();
                String signature = purchasedItem.getSignature();
                String skuID = purchasedItem.getSkus().get(0);

                ProductReceiptAdapterCallBack(skuID,original_json,signature);
                handlePurchase(purchasedItem);
            }
            else 
            {
                return;
            }
        }
        else
        {
            ProductRestoreFailedCallBack("Failed Querying Purchased Items");
        }
    }

    /**
     * Acknowledges only PURCHASED purchases not yet acknowledged, so replaying an acknowledged
     * purchase sends no request; the response is only logged, and the purchase stays in
     * purchasedItems either way.
     */
    private static void handlePurchase(Purchase purchase) 
    {
        // Purchase retrieved from BillingClient#queryPurchases or the PurchasesUpdatedListener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) 
        {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
            {
                @Override
                public void onAcknowledgePurchaseResponse(final BillingResult billingResult) 
                {
                    int responseCode = billingResult.getResponseCode();
                    Log.e("onAckPurchaseResponse",""+responseCode);
                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Scans the stored purchases, comparing each one's first product ID. ownedItemOrderId is
     * cleared first so a miss leaves it empty; when several purchases share the product, the first
     * one HashMap iteration reaches wins.
     */
    public static boolean IsItemPurchased(String productId) 
    {
        ownedItemOrderId = "";

        if (purchasedItems != null) 
        {
            Set<String> orderIds = purchasedItems.keySet();

            for (String orderId: orderIds) 
            {
                Purchase curr = purchasedItems.get(orderId);
                if(curr.getSkus().get(0).equals(productId))
                {
                    ownedItemOrderId = curr.getOrderId();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On the UI thread. A product cached with the SUBS type is not consumed: its entry is dropped
     * and it is reported as purchased at once. Other products, including ones with no cached
     * details, are consumed asynchronously. On OK the entry is removed and reported; any other
     * code only logs and removes the entry, with no callback.
     */
    public static void ConsumePurchase(final String productId) 
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(
        new Runnable() 
        {
            @Override
            public void run() 
            {
                if(IsItemPurchased(productId) == true)
                {
                    // ownedItemOrderId was set by the IsItemPurchased call just above; purchase is
                    // used later from the consume listener.
                    Purchase purchase = purchasedItems.get(ownedItemOrderId);

                    if(purchase != null) 
                    {
                        SkuDetails skus = skuDetailsList.get(purchase.getSkus().get(0));
                        if(skus != null && skus.getType().equals(BillingClient.SkuType.SUBS) == true)
                        {
                            purchasedItems.remove(purchase.getOrderId());
                            ProductPurchasedCallBack(productId);
                        }
                        else
                        {
                            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                            ConsumeResponseListener listener = new ConsumeResponseListener()
                            {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) 
                                {
                                    int responseCode = billingResult.getResponseCode();
                                    if(responseCode == BillingClient.BillingResponseCode.OK)
                                    {
                                        purchasedItems.remove(purchase.getOrderId());
                                        ProductPurchasedCallBack(productId);

                                        Log.e("ConsumePurchaseResponse",""+responseCode);
                                    }
                                    else
                                    {
                                        Log.e("ConsumePurchaseResponse",""+responseCode);
                                        purchasedItems.remove(purchase.getOrderId());
                                    }
                                }
                            };
                            billingClient.consumeAsync(consumeParams, listener);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the flag set by the last setup or disconnect result, not a live check of the client.
     */
    public static boolean IsConnectionEstablished()
    {
        return ConnectionEstablished;
    }

    /**
     * _isDisposed is set before endConnection so the disconnect that follows does not reconnect;
     * the client and the connection flag are cleared even if endConnection throws. A later
     * SetupInappBilling starts over with a new client.
     */
    public static void DisposeBilling()
    {
        if(billingClient != null)
        {
            try 
            {
                _isDisposed = true;
                billingClient.endConnection(); 
            }
            catch (Exception ex) 
            {
                ex.printStackTrace();
            }
        }
        
        billingClient = null;
        ConnectionEstablished = false;
    }

    /**
     * These are implemented in native code through JNI and are called only from the UI-thread
     * runnables above; calling one before its native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void nativeProductsLoadedCallBack();
    public static native void nativeProductsLoadFailedCallBack(String Message);
    public static native void nativeProductReceiptAdapterCallBack(String Id, String transactionId, String purchaseToken, String infoList);
    public static native void nativeProductPurchasedCallBack(String Id);
    public static native void nativeProductPurchasePendingCallBack(String Id);
    public static native void nativeProductPurchaseFailedCallBack(String Message);
    public static native void nativeProductPurchaseCancelledCallBack(String Message);
    public static native void nativeProductRestoreFailedCallBack(String Message);

}
