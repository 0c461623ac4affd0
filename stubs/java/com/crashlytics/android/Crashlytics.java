/*
 * Stand-in for the Crashlytics kit, which is not served by any registry.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
