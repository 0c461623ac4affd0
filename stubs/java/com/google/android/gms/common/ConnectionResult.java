/*
 * Stand-in for Google Play Services' ConnectionResult, which is not served by any registry.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
