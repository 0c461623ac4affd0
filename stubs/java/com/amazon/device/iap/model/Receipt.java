/*
 * Stand-in for an Amazon purchase receipt, which is not served by any registry.
 */
package com.amazon.device.iap.model;

/**
 * Amazon's receipt also carries purchase and cancel dates, which this stub lacks.
 */
public class Receipt {

    private final String mReceiptId;
    private final String mSku;
    private final ProductType mProductType;

    public Receipt(String receiptId, String sku, ProductType productType) {
        mReceiptId = receiptId;
        mSku = sku;
        mProductType = productType;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    @Override
    public String toString() {
        return "Receipt(" + mReceiptId + ", " + mSku + ", " + mProductType + ")";
    }
}
