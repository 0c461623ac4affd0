/*
 * Stand-in for a Google Play purchase (billing sample helper), which is not served by any
 * registry. It is read from the purchase data that the store's answer carries.
 */
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mSignature;

    public Purchase(String purchaseData, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        // A missing orderId or productId throws JSONException here; the billing helper's Purchase
        // reads both with optString instead.
        mOrderId = json.getString("orderId");
        mSku = json.getString("productId");
        mDeveloperPayload = json.optString("developerPayload");
        mSignature = signature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase(" + mSku + ", " + mOrderId + ")";
    }
}
