/*
 * Stand-in for Amazon IAP's fulfilment result, which is not served by any registry.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
