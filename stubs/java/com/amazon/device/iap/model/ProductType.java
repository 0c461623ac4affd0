/*
 * Stand-in for Amazon IAP's product type, which is not served by any registry.
 */
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}
