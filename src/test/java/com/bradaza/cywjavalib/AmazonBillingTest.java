/*
 * Tests AmazonInAppBilling against a PurchasingService prepared through reset, addProduct,
 * addReceipt, setPurchaseSuccess and setSupported. NativeGame records each native call as a string
 * such as "name[arg, arg]". Each test calls billing methods, runs queued work with idle(),
 * inherited from GameTest, and then checks the recorded calls and the billing getters.
 * AmazonInAppBilling keeps static state between tests, so emptyStore resets it before each one.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AmazonBillingTest extends GameTest {

    @Before
    public void emptyStore() {
        // Runs work left queued from earlier, so it cannot arrive after the reset below.
        idle();
        PurchasingService.reset();
        // receipts() matches only calls whose last argument is this user ID.
        PurchasingService.setUserId("amzn1");
        AmazonInAppBilling.connectionEstablished = false;
        AmazonInAppBilling.callQueryProductsMethod = false;
        AmazonInAppBilling.restorationProcess = false;
        AmazonInAppBilling.productInventory = null;
        AmazonInAppBilling.unconsumedProductReceipts.clear();
        NativeGame.calls.clear();
    }

    @After
    public void closeStore() {
        PurchasingService.reset();
    }

    /**
     * The middle arguments are not checked. A result of exactly 1 shows that a receipt was sent
     * once and not repeated.
     */
    private static int receipts(String sku, String receiptId) {
        int count = 0;
        for (String call : NativeGame.calls())
            if (call.startsWith("nativeProductReceiptAdapterCallBack[" + sku + ", " + receiptId + ", ") && call.endsWith(", amzn1]"))
                count++;
        return count;
    }

    @Test
    public void setupSendsEarlierQueryInBatchesAndFillsPricesThenOwnedPurchases() {
        // QueryProductDetails is called before SetupInappBilling, so the query has to be held
        // until the connection is set up and must still return all 150 products.
        String[] skus = new String[150];
        for (int i = 0; i < skus.length; i++) {
            skus[i] = "pack" + i;
            // pack0 carries a grouping comma: GetLocalPrice must turn "€1,299.00" into "1299.00".
            // The space in "€ 0.99" must not reach the symbol or the price.
            PurchasingService.addProduct(skus[i], i == 0 ? "\u20ac1,299.00" : "\u20ac 0.99", "Pack " + i, "Coins");
        }
        PurchasingService.addReceipt("pack7", "r7", ProductType.CONSUMABLE);
        AmazonInAppBilling.QueryProductDetails(skus);
        AmazonInAppBilling.SetupInappBilling();
        AmazonInAppBilling.GetUserDetails();
        idle();
        assertEquals("amzn1", AmazonInAppBilling.userID);
        assertTrue(NativeGame.received("nativeProductsLoadedCallBack"));
        assertEquals(150, AmazonInAppBilling.GetProductCount());
        assertEquals("\u20ac1,299.00", AmazonInAppBilling.GetPrice("pack0"));
        assertEquals("1299.00", AmazonInAppBilling.GetLocalPrice("pack0"));
        assertEquals("0.99", AmazonInAppBilling.GetLocalPrice("pack149"));
        assertEquals("EUR", AmazonInAppBilling.GetCurrencyCode("pack149"));
        assertEquals("\u20ac", AmazonInAppBilling.GetPriceLocalSymbol("pack149"));
        assertEquals("Pack 149", AmazonInAppBilling.GetTitle("pack149"));
        assertEquals("Coins", AmazonInAppBilling.GetDescription("pack149"));
        // A SKU that was never added answers "NOT AVAILABLE" from the getters.
        assertEquals("NOT AVAILABLE", AmazonInAppBilling.GetPriceLocalSymbol("gold"));
        assertEquals("NOT AVAILABLE", AmazonInAppBilling.GetPrice("gold"));
        // A receipt owned before setup is reported once and counts as purchased.
        assertEquals(1, receipts("pack7", "r7"));
        assertTrue(AmazonInAppBilling.IsItemPurchased("pack7"));
    }

    @Test
    public void purchaseSendsReceiptAndConsumeFinishesIt() {
        PurchasingService.addProduct("gems", "$1.99", "Gems", "A pile of gems");
        PurchasingService.setPurchaseSuccess("gems", "r1", ProductType.CONSUMABLE);
        AmazonInAppBilling.SetupInappBilling();
        // Called right after setup, before idle(), so the purchase is queued behind the
        // connection.
        AmazonInAppBilling.MakePurchase("gems");
        idle();
        assertEquals(1, receipts("gems", "r1"));
        assertTrue(AmazonInAppBilling.IsItemPurchased("gems"));

        // Bought again before it is consumed: a restore, which keeps entitlements only.
        AmazonInAppBilling.MakePurchase("gems");
        idle();
        assertEquals("Restoring Purchase", ShadowToast.getTextOfLatestToast());
        assertTrue(NativeGame.received("nativeProductRestoreFailedCallBack", "No Item to restore"));

        // Consuming reports the purchase to the game and clears the owned state.
        AmazonInAppBilling.ConsumePurchase("gems");
        idle();
        assertTrue(NativeGame.received("nativeProductPurchasedCallBack", "gems"));
        assertFalse(AmazonInAppBilling.IsItemPurchased("gems"));
        // With r1 consumed, a further purchase fails, and the receipt count staying at 1 shows
        // that r1 is not sent again.
        AmazonInAppBilling.MakePurchase("gems");
        idle();
        assertTrue(NativeGame.received("nativeProductPurchaseFailedCallBack", "Purchase failed or cancelled"));
        assertEquals(1, receipts("gems", "r1"));
    }

    @Test
    public void restoreSendsHeldEntitlementsOnly() {
        // One entitlement and one consumable are owned; only the entitlement may come back through
        // this restore.
        PurchasingService.addReceipt("castle", "r2", ProductType.ENTITLED);
        PurchasingService.addReceipt("gems", "r3", ProductType.CONSUMABLE);
        AmazonInAppBilling.SetupInappBilling();
        // The store answers a purchase of a held entitlement with ALREADY_PURCHASED: a restore.
        AmazonInAppBilling.MakePurchase("castle");
        idle();
        assertEquals(1, receipts("castle", "r2"));
        assertEquals(0, receipts("gems", "r3"));
    }

    @Test
    public void failedRequestsReachTheGame() {
        // Unlike the held query in the first test, a purchase made before setup is refused at once
        // as cancelled.
        AmazonInAppBilling.MakePurchase("gems");
        AmazonInAppBilling.SetupInappBilling();
        // "gold" was never added to the store, so the request fails on an invalid SKU.
        AmazonInAppBilling.MakePurchase("gold");
        idle();
        assertTrue(NativeGame.received("nativeProductPurchaseCancelledCallBack", "Connection Not Established"));
        assertTrue(NativeGame.received("nativeProductPurchaseFailedCallBack", "Invalid Sku for request"));

        PurchasingService.addProduct("gems", "$1.99", "Gems", "A pile of gems");
        // With the service unsupported, the purchase, the product query and the purchased-items
        // query each report their own failure.
        PurchasingService.setSupported(false);
        AmazonInAppBilling.MakePurchase("gems");
        AmazonInAppBilling.QueryProductDetails(new String[] {"gems"});
        AmazonInAppBilling.GetPurchasedItems();
        idle();
        assertTrue(NativeGame.received("nativeProductPurchaseFailedCallBack", "Purchase not supported"));
        assertTrue(NativeGame.received("nativeProductsLoadFailedCallBack"));
        assertTrue(NativeGame.received("nativeProductRestoreFailedCallBack", "Failed Querying Purchased Items"));
    }
}
