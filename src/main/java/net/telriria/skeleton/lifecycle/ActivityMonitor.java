/*
 * Implements every ActivityLifeCycleListener callback as a no-op, so subclasses such as the tests'
 * recorders override only the events they watch.
 */
package net.telriria.skeleton.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A listener that does nothing, for wrappers to override only the events they need.
 */
public class ActivityMonitor implements ActivityLifeCycleListener
{
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onDestroy(Activity activity) {}

    @Override
    public void onStart(Activity activity) {}

    @Override
    public void onStop(Activity activity) {}

    @Override
    public void onResume(Activity activity) {}

    @Override
    public void onPause(Activity activity) {}

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returning false passes the result on to the next listener instead of taking it.
        return false;
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Likewise lets the back press go on to later listeners and then to the activity.
        return false;
    }
}
