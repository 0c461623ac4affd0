/*
 * Stand-in for the Chartboost ad SDK, which is not served by any registry. No ads show here: it
 * logs each lifecycle step it gets, and a back press is never taken by an ad.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

    private static final String TAG = "Chartboost";

    private static void log(String step, Activity activity) {
        Log.d(TAG, step + " " + activity.getClass().getSimpleName());
    }

    public static void onStart(Activity activity) {
        log("onStart", activity);
    }

    public static void onResume(Activity activity) {
        log("onResume", activity);
    }

    public static void onPause(Activity activity) {
        log("onPause", activity);
    }

    public static void onStop(Activity activity) {
        log("onStop", activity);
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy", activity);
    }

    public static boolean onBackPressed() {
        return false;
    }
}
