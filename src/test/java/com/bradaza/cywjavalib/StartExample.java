package com.bradaza.cywjavalib;

import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

/**
 * The start example: launches CYWActivity, plays the native game's part for a few calls (a HUD view
 * with a button, a click, a product query) and prints what came back to the game.
 */
public class StartExample extends GameTest {

    @Test
    public void run() {
        NativeUIController.NUIBCreateView(0, 0, 300, 100, "hud", "", 0);
        NativeUIController.NUIBCreateButton(10, 10, 80, 80, "spin", "hud");
        NativeUIController.NUIBSetViewVisiblity("hud", true);
        idle();
        RelativeLayout hud = NativeUIController._relativeLayouts.get("hud");
        ((ImageButton) hud.findViewWithTag("spin")).performClick();

        BillingClient.addProduct("coins_100", BillingClient.SkuType.INAPP, "$0.99", 990000, "USD", "100 coins", "A bag of coins");
        CYWInAppBilling.SetupInappBilling();
        idle();
        CYWInAppBilling.QueryProductDetails(new String[] {"coins_100"});
        idle();
        System.out.println("coins_100 costs " + CYWInAppBilling.GetPrice("coins_100"));

        System.out.println("The game heard:");
        for (String call : NativeGame.calls())
            System.out.println("  " + call);
        assertTrue(NativeGame.received("nativeButtonClick", "spin", "hud"));
        assertTrue(NativeGame.received("nativeProductsLoadedCallBack"));
        BillingClient.reset();
    }
}
