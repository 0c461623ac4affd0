/*
 * Stand-in for a product of the Google Play catalogue (billing sample helper), which is not
 * served by any registry.
 */
package com.example.android.trivialdrivesample.util;

public class SkuDetails {

    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;
    private final String mCurrencyCode;
    private final long mPriceAmountMicros;

    /**
     * Built from plain values, where the billing helper's SkuDetails parses the store's JSON
     * product record.
     */
    public SkuDetails(String sku, String title, String description, String price, String currencyCode,
                      long priceAmountMicros) {
        mSku = sku;
        mTitle = title;
        mDescription = description;
        mPrice = price;
        mCurrencyCode = currencyCode;
        mPriceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}
