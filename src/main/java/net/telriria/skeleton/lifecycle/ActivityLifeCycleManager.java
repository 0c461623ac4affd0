/*
 * Keeps one static, insertion-ordered set of listeners and forwards activity lifecycle callbacks
 * to them in registration order. Every method is synchronized on the class, so registering or
 * removing a listener never interleaves with a dispatch from another thread. Plain events go to
 * every listener. Result and back-press events stop at the first listener that claims them.
 * Exceptions are logged here and never reach the calling activity.
 */
package net.telriria.skeleton.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * All lifecycle events are forwarded to every listener that registered for them
 *
 */



public class ActivityLifeCycleManager
{
    private static final String TAG = "ActivityLifeCycleManager";

    /**
     * A LinkedHashSet keeps dispatch order equal to add order, and adding a listener equal to one
     * already present changes nothing.
     */
    protected static Set<ActivityLifeCycleListener> sListeners = new LinkedHashSet<>();

    /**
     * Register a listener for activity events
     */

    public synchronized static void addListener(ActivityLifeCycleListener listener)
    {
        try {
            // The exception is logged and swallowed, so a failed add leaves the listener silently
            // unregistered.
            sListeners.add(listener);
        } catch (Exception xx) {
            Log.e(TAG, xx.toString(), xx);
        }
    }

    /**
     * Remove a previously registered activity event listener
     */

    public synchronized static void removeListener(ActivityLifeCycleListener listener)
    {
        try {
            sListeners.remove(listener);
        } catch (Exception xx) {
            Log.e(TAG, xx.toString(), xx);
        }
    }

    /** Forward onCreate event **/

    public synchronized static void onCreate(Activity activity, Bundle savedInstanceState)
    {
        try {
            // The try wraps the whole loop, so an exception from one listener ends this dispatch
            // and the listeners after it miss the event.
            for (ActivityLifeCycleListener listener : sListeners)
                listener.onCreate(activity, savedInstanceState);
        } catch (Exception xx) {
            Log.e(TAG, xx.toString(), xx);
        }
    }

    /** Forward onDestroy event **/

    public synchronized static void onDestroy(Activity activity)
    {
        try {
            for (ActivityLifeCycleListener listener : sListeners)
                listener.onDestroy(activity);
        } catch (Exception xx) {
            Log.e(TAG, xx.toString(), xx);
        }
    }

    /** Propagate Activity.onStart() messages **/

    public synchronized static void onStart(Activity activity)
    {
        try {
            for (ActivityLifeCycleListener listener : sListeners)
                listener.onStart(activity);
        } catch (Exception xx) {
            Log.e(TAG, xx.toString(), xx);
        }
    }

    /** Propagate Activity.onStop() messages **/

    public synchronized static void onStop(Activity activity)
    {
        try {
            for (ActivityLifeCycleListener listener : sListeners)
                listener.onStop(activity);
        } catch (Exception xx) {
            Log.e(TAG, xx.toString(), xx);
        }
    }

    /** Propagate Activity.onResume() messages **/

    public synchronized static void onResume(Activity activity)
    {
        try {
            for (ActivityLifeCycleListener listener : sListeners)
                listener.onResume(activity);
        } catch (Exception xx) {
            Log.e(TAG, xx.toString(), xx);
        }
    }

    /** Propagate Activity.onPause() messages **/

    public synchronized static void onPause(Activity activity)
    {
        try {
            for (ActivityLifeCycleListener listener : sListeners)
                listener.onPause(activity);
        } catch (Exception xx) {
            Log.e(TAG, xx.toString(), xx);
        }
    }

    /** Propagate Activity.onActivityResult() messages until a listener handles them **/

    public synchronized static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        try {
            // The first listener returning true ends the loop. For example, the Google Play
            // listener claims only request code 3674, so other codes reach later listeners.
            for (ActivityLifeCycleListener listener : sListeners)
                if (listener.onActivityResult(activity, requestCode, resultCode, data)) return true;
        } catch (Exception xx) {
            Log.e(TAG, xx.toString(), xx);
        }
        // False is returned when no listener claimed the result or when one threw before any
        // claim.
        return false;
    }

    /** Propagate Activity.onBackPressed() messages. Some listeners can respond to pressing the back button **/

    public synchronized static boolean onBackPressed(Activity activity)
    {
        try {
            for (ActivityLifeCycleListener listener : sListeners)
                if (listener.onBackPressed(activity)) return true;
        } catch (Exception xx) {
            Log.e(TAG, xx.toString(), xx);
        }
        // False tells the caller that no listener consumed the press, including when a listener
        // threw.
        return false;
    }
}
