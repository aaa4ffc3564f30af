/*
 * Checks the Play billing flow of CYWInAppBilling. Each test seeds the store through
 * BillingClient's static helpers: products, owned purchases, the answer to a purchase and failing
 * connections. It then calls the static billing API as the game would, runs the looper with
 * idle(), and checks the callbacks that NativeGame logged. Billing state lives in static fields of
 * CYWInAppBilling and BillingClient, so emptyStore resets them and the log before each test, and
 * closeStore disposes the client again afterwards. receipt() rebuilds the exact argument list
 * expected of nativeProductReceiptAdapterCallBack, with info() producing its price JSON.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayBillingTest extends GameTest {

    @Before
    public void emptyStore() {
        // Lets work queued by the previous test finish before the state it would touch is reset.
        idle();
        // These static fields keep their values between tests, so each one goes back to its
        // starting value and the callback log is cleared.
        CYWInAppBilling.DisposeBilling();
        BillingClient.reset();
        CYWInAppBilling.IsConnecting = false;
        CYWInAppBilling._isAppstateOnPause = false;
        CYWInAppBilling.SubscriptionEnabled = false;
        CYWInAppBilling.tryCount = 0;
        CYWInAppBilling.skuDetailsList.clear();
        CYWInAppBilling.purchasedItems.clear();
        NativeGame.calls.clear();
    }

    @After
    public void closeStore() {
        CYWInAppBilling.DisposeBilling();
        BillingClient.reset();
    }

    /**
     * Idles after setup so the connection is in place before product details are queried.
     */
    private void load(String... skus) {
        CYWInAppBilling.SetupInappBilling();
        idle();
        CYWInAppBilling.QueryProductDetails(skus);
        idle();
    }

    /**
     * Builds the receipt info string: info("USD", "$0.99", 990000) gives
     * {"receipt":{"Currency":"USD","Price":"$0.99","PriceMicro":990000}}. The micros go in
     * unquoted, so a text value must be passed with its quotes, as "\"Not Loaded\"" is.
     */
    private static String info(String currency, Object price, Object micros) {
        return "{\"receipt\":{\"Currency\":\"" + currency + "\",\"Price\":\"" + price + "\",\"PriceMicro\":" + micros + "}}";
    }

    /**
     * purchasedItems maps order IDs to purchases, so the order must already be there, or get()
     * returns null and the call throws. The purchase's original JSON is the second argument the
     * callback is checked for.
     */
    private static boolean receipt(String sku, String orderId, String signature, String info) {
        return NativeGame.received("nativeProductReceiptAdapterCallBack", sku,
                CYWInAppBilling.purchasedItems.get(orderId).getOriginalJson(), signature, info);
    }

    /**
     * Counts the purchases the store holds for that type, which shows whether a consume took the
     * item out of the store.
     */
    private static int owned(String type) {
        return CYWInAppBilling.billingClient.queryPurchases(type).getPurchasesList().size();
    }

    @Test
    public void setupRetriesFiveTimesThenReconnectsOnResume() {
        CYWUtil.GetInstance().EnableBilling(CYWUtil.BILLING_STORE.GOOGLE, "00", "0");
        CYWInAppBilling.SetupInappBilling();
        idle();
        assertTrue(CYWInAppBilling.IsConnectionEstablished());

        // A lost connection is retried: the fifth retry gets through.
        BillingClient.failConnections(4);
        BillingClient.disconnect();
        idle();
        assertTrue(CYWInAppBilling.IsConnectionEstablished());
        // After five failed retries it waits for the resume.
        BillingClient.failConnections(5);
        BillingClient.disconnect();
        idle();
        assertFalse(CYWInAppBilling.IsConnectionEstablished());
        // A pause followed by a resume reconnects once the retries have given up.
        controller.pause().resume();
        idle();
        assertTrue(CYWInAppBilling.IsConnectionEstablished());

        // No retry while paused; the resume reconnects.
        controller.pause();
        BillingClient.disconnect();
        idle();
        assertFalse(CYWInAppBilling.IsConnectionEstablished());
        controller.resume();
        idle();
        assertTrue(CYWInAppBilling.IsConnectionEstablished());
    }

    @Test
    public void loadFillsProductInfoAndReplaysOwnedPurchases() {
        BillingClient.addProduct("coins_100", SkuType.INAPP, "$0.99", 990000, "USD", "100 coins", "A bag of coins");
        BillingClient.addProduct("vip", SkuType.SUBS, "$4.99", 4990000, "USD", "VIP", "VIP month");
        BillingClient.addOwnedPurchase("old_pack", SkuType.INAPP, "GPA.1", "sig1", true);
        load("coins_100", "vip");
        assertTrue(NativeGame.received("nativeProductsLoadedCallBack"));
        // old_pack has no loaded details, so each price field reads "Not Loaded", with the micros
        // quoted as a string.
        assertTrue(receipt("old_pack", "GPA.1", "sig1", info("Not Loaded", "Not Loaded", "\"Not Loaded\"")));

        assertTrue(CYWInAppBilling.ProductExist("vip"));
        assertEquals("$4.99", CYWInAppBilling.GetPrice("vip"));
        // GetLocalPrice drops the currency symbol, turning "$0.99" into "0.99", while
        // GetPriceLocalSymbol keeps it.
        assertEquals("0.99", CYWInAppBilling.GetLocalPrice("coins_100"));
        assertEquals("$0.99", CYWInAppBilling.GetPriceLocalSymbol("coins_100"));
        assertEquals("USD", CYWInAppBilling.GetCurrencyCode("coins_100"));
        assertEquals("100 coins", CYWInAppBilling.GetTitle("coins_100"));
        assertEquals("A bag of coins", CYWInAppBilling.GetDescription("coins_100"));
        assertFalse(CYWInAppBilling.ProductExist("gold"));
        // Unknown products give "NOT AVAILABLE" rather than null.
        assertEquals("NOT AVAILABLE", CYWInAppBilling.GetPrice("gold"));
        assertEquals("NOT AVAILABLE", CYWInAppBilling.GetLocalPrice("gold"));
    }

    @Test
    public void purchaseSendsReceiptReplaysWhileOwnedAndConsumeFinishesIt() {
        BillingClient.addProduct("coins_100", SkuType.INAPP, "$0.99", 990000, "USD", "100 coins", "A bag of coins");
        BillingClient.setPurchaseAnswer("coins_100", Purchase.PurchaseState.PURCHASED, "GPA.2", "sig2");
        load("coins_100");
        CYWInAppBilling.MakePurchase("coins_100");
        idle();
        assertTrue(receipt("coins_100", "GPA.2", "sig2", info("USD", "$0.99", 990000)));
        // The purchase is acknowledged once its receipt is sent.
        assertTrue(CYWInAppBilling.billingClient.queryPurchases(SkuType.INAPP).getPurchasesList().get(0).isAcknowledged());

        assertTrue(CYWInAppBilling.IsItemPurchased("coins_100"));
        // Clearing the log first shows that the second receipt comes from the repeat purchase of
        // an item that is still owned.
        NativeGame.calls.clear();
        CYWInAppBilling.MakePurchase("coins_100");
        idle();
        assertTrue(receipt("coins_100", "GPA.2", "sig2", info("USD", "$0.99", 990000)));

        // Consuming reports the purchase as done and removes it from the owned items and from the
        // store; a new purchase then gets the store's cancel answer.
        CYWInAppBilling.ConsumePurchase("coins_100");
        idle();
        assertTrue(NativeGame.received("nativeProductPurchasedCallBack", "coins_100"));
        assertFalse(CYWInAppBilling.IsItemPurchased("coins_100"));
        assertEquals(0, owned(SkuType.INAPP));
        CYWInAppBilling.MakePurchase("coins_100");
        idle();
        assertTrue(NativeGame.received("nativeProductPurchaseCancelledCallBack", "User canceled."));
    }

    @Test
    public void unpaidPendingUnknownAndDisposedPurchasesReachTheGame() {
        BillingClient.addProduct("coins_100", SkuType.INAPP, "$0.99", 990000, "USD", "100 coins", "A bag of coins");
        BillingClient.addProduct("gems", SkuType.INAPP, "$1.99", 1990000, "USD", "Gems", "A pile of gems");
        // gems is answered as pending, coins_100 has no answer set, and the unknown "gold" reports
        // "Billing Error"; none of the three sends a receipt.
        BillingClient.setPurchaseAnswer("gems", Purchase.PurchaseState.PENDING, "GPA.3", "");
        load("coins_100", "gems");
        CYWInAppBilling.MakePurchase("gems");
        idle();
        CYWInAppBilling.MakePurchase("coins_100");
        idle();
        CYWInAppBilling.MakePurchase("gold");
        idle();
        assertTrue(NativeGame.received("nativeProductPurchasePendingCallBack", "gems"));
        assertTrue(NativeGame.received("nativeProductPurchaseCancelledCallBack", "User canceled."));
        assertTrue(NativeGame.received("nativeProductPurchaseCancelledCallBack", "Billing Error"));
        assertFalse(NativeGame.received("nativeProductReceiptAdapterCallBack"));

        // After disposal, a purchase reports "Billing Unavailable" and a purchase lookup reports a
        // restore failure.
        CYWInAppBilling.DisposeBilling();
        assertFalse(CYWInAppBilling.IsConnectionEstablished());
        CYWInAppBilling.MakePurchase("coins_100");
        CYWInAppBilling.GetPurchasedItems("GPA.3");
        idle();
        assertTrue(NativeGame.received("nativeProductPurchaseCancelledCallBack", "Billing Unavailable"));
        assertTrue(NativeGame.received("nativeProductRestoreFailedCallBack", "Failed Querying Purchased Items"));
    }

    @Test
    public void storeErrorEndsThePurchaseAsFailed() {
        BillingClient.addProduct("coins_100", SkuType.INAPP, "$0.99", 990000, "USD", "100 coins", "A bag of coins");
        // The store's error message is passed on unchanged as the failure message.
        BillingClient.setPurchaseError("coins_100", BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "Network is down.");
        load("coins_100");
        CYWInAppBilling.MakePurchase("coins_100");
        idle();
        assertTrue(NativeGame.received("nativeProductPurchaseFailedCallBack", "Network is down."));
    }

    @Test
    public void restoreReplaysSubscriptionsAndConsumeFinishesOwnedItems() {
        BillingClient.addProduct("vip", SkuType.SUBS, "$4.99", 4990000, "USD", "VIP", "VIP month");
        BillingClient.addOwnedPurchase("old_pack", SkuType.INAPP, "GPA.1", "sig1", true);
        load("vip");
        // With only an in-app purchase owned, restoring reports that there is nothing to restore.
        CYWInAppBilling.GetAndRestorePurchasedItems();
        idle();
        assertTrue(NativeGame.received("nativeProductRestoreFailedCallBack", "No Item to restore"));

        // Once a vip subscription is owned, restoring sends its receipt with vip's loaded prices.
        BillingClient.addOwnedPurchase("vip", SkuType.SUBS, "GPA.4", "sig4", false);
        CYWInAppBilling.GetAndRestorePurchasedItems();
        idle();
        assertTrue(receipt("vip", "GPA.4", "sig4", info("USD", "$4.99", 4990000)));

        // A subscription is only dropped from the owned items; an item without loaded details is consumed too.
        CYWInAppBilling.ConsumePurchase("vip");
        CYWInAppBilling.ConsumePurchase("old_pack");
        idle();
        assertTrue(NativeGame.received("nativeProductPurchasedCallBack", "vip"));
        assertTrue(NativeGame.received("nativeProductPurchasedCallBack", "old_pack"));
        // vip stays in the store, while old_pack has been consumed from it.
        assertEquals(1, owned(SkuType.SUBS));
        assertEquals(0, owned(SkuType.INAPP));
    }
}
