// Stand-in for Amazon IAP's Receipt (the real SDK is not served here): one held purchase.
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;

    public Receipt(String receiptId, String sku, ProductType productType) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    @Override
    public String toString() {
        return "Receipt(receiptId=" + receiptId + ", sku=" + sku + ", productType=" + productType + ")";
    }
}
