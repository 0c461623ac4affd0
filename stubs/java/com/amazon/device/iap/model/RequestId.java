/*
 * Stand-in for Amazon IAP's request id, which is not served by any registry.
 */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {

    private final String mId = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return mId;
    }
}
