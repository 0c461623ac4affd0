/*
 * Loading this class registers a Listener with ActivityLifeCycleManager. The Listener passes
 * start, resume, pause, stop and destroy of an activity to the matching static Chartboost calls,
 * each after the ActivityMonitor default. It also lets Chartboost claim the Back key.
 */
package net.telriria.skeleton.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

import net.telriria.skeleton.lifecycle.ActivityLifeCycleManager;
import net.telriria.skeleton.lifecycle.ActivityMonitor;

public class ActivityLifeCycleWrapper
{
    static {
        ActivityLifeCycleManager.addListener(new Listener());
    }

    static class Listener extends ActivityMonitor {

        @Override
        public void onStart(Activity a)
        {
            super.onStart(a);

            Chartboost.onStart(a);
        }

        @Override
        public void onResume(Activity a) {
            super.onResume(a);
            Chartboost.onResume(a);
        }

        @Override
        public void onPause(Activity a) {
            super.onPause(a);
            Chartboost.onPause(a);
        }

        @Override
        public void onStop(Activity a) {
            super.onStop(a);
            Chartboost.onStop(a);
        }

        @Override
        public void onDestroy(Activity a) {
            super.onDestroy(a);
            Chartboost.onDestroy(a);
        }

        @Override
        public boolean onBackPressed(Activity activity) {

            // True means Chartboost took the press. This method does not call the ActivityMonitor
            // default, so only Chartboost decides.
            if (Chartboost.onBackPressed())
                return true;

            return false;
        }

    }

}
