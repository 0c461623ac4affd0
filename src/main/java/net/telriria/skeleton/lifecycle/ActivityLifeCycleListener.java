/*
 * Callbacks that ActivityLifeCycleManager calls on every registered listener in turn, in the order
 * the listeners were first added, as the activity moves through its life.
 */
package net.telriria.skeleton.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity events that ActivityLifeCycleManager forwards. A listener returning true from
 * onActivityResult or onBackPressed takes the event, and later listeners do not see it.
 */
public interface ActivityLifeCycleListener
{
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onDestroy(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * When no listener returns true, the activity goes on with its own back handling, which
     * finishes AppActivity in the tests.
     */
    boolean onBackPressed(Activity activity);
}
