/*
 * Stand-in for Amazon IAP's user data, which is not served by any registry.
 */
package com.amazon.device.iap.model;

public class UserData {

    private final String mUserId;
    private final String mMarketplace;

    public UserData(String userId, String marketplace) {
        mUserId = userId;
        mMarketplace = marketplace;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getMarketplace() {
        return mMarketplace;
    }
}
