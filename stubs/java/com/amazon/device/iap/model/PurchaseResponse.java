/*
 * Stand-in for Amazon IAP's purchase response, which is not served by any registry.
 */
package com.amazon.device.iap.model;

public class PurchaseResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final RequestId mRequestId;
    private final RequestStatus mStatus;
    private final UserData mUserData;
    private final Receipt mReceipt;

    /**
     * Built directly from its four parts here, whereas Amazon's class is built from a response
     * builder.
     */
    public PurchaseResponse(RequestId requestId, RequestStatus status, UserData userData, Receipt receipt) {
        mRequestId = requestId;
        mStatus = status;
        mUserData = userData;
        mReceipt = receipt;
    }

    public RequestId getRequestId() {
        return mRequestId;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }
}
