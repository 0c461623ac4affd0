/*
 * Starts Fabric with Crashlytics and its NDK crash reporting on the first activity creation, using
 * a listener that the static initializer registers with the shared lifecycle manager when this
 * class loads.
 */
package net.telriria.skeleton.fabricio;

import android.app.Activity;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import net.telriria.skeleton.lifecycle.ActivityLifeCycleManager;
import net.telriria.skeleton.lifecycle.ActivityMonitor;

/**
 * Manage lifecycle events for fabric.io SDK
 */

public class ActivityLifeCycleWrapper
{
    static {
        ActivityLifeCycleManager.addListener(new Listener());
    }

    static class Listener extends ActivityMonitor
    {
        private static boolean sIsInitialized = false;

        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
            // The static flag is set only after Fabric.with returns, so one process starts Fabric
            // once, and a throwing start is retried on the next onCreate.
            if (sIsInitialized) return;
            Fabric.with(activity, new Crashlytics(), new CrashlyticsNdk());
            sIsInitialized = true;
        }
    }
}
