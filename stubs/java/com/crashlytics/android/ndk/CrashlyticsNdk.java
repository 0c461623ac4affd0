/*
 * Stand-in for the Crashlytics NDK kit, which is not served by any registry.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
