// Stand-in for Google Play Billing's SkuDetails (the real SDK is not served here): one stocked product.
package com.android.billingclient.api;

/**
 * Unlike Google Play's class, which is built from store JSON, this stub has no getOriginalJson()
 * or subscription period and trial getters.
 */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    SkuDetails(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode,
               String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
