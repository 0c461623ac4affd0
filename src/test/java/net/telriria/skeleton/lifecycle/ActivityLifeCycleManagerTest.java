/*
 * Checks ActivityLifeCycleManager's dispatch with Recorder listeners, which add their names to
 * mSeen. It also checks that the Chartboost wrapper logs each lifecycle step of a real
 * AppActivity.
 */
package net.telriria.skeleton.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.telriria.AppTestBase;
import net.telriria.skeleton.common.AppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityLifeCycleManagerTest extends AppTestBase {

    private final List<String> mSeen = new ArrayList<>();

    /**
     * Adds its name on every onStart, onActivityResult and onBackPressed, and returns mTakes from
     * the two callbacks that can take an event. It throws from onStart only when named "throws".
     */
    private class Recorder extends ActivityMonitor {
        private final String mName;
        private final boolean mTakes;

        Recorder(String name, boolean takes) {
            mName = name;
            mTakes = takes;
        }

        @Override
        public void onStart(Activity activity) {
            mSeen.add(mName);
            if (mName.equals("throws"))
                throw new IllegalStateException("listener failed");
        }

        @Override
        public boolean onActivityResult(Activity activity, int request, int result, Intent data) {
            mSeen.add(mName);
            return mTakes;
        }

        @Override
        public boolean onBackPressed(Activity activity) {
            mSeen.add(mName);
            return mTakes;
        }
    }

    @Test
    public void listenersGetEventsInOrderUntilOneTakesOrThrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Recorder first = new Recorder("first", false), second = new Recorder("second", true), third = new Recorder("third", false);
        ActivityLifeCycleManager.addListener(first);
        ActivityLifeCycleManager.addListener(second);
        // Adding first again keeps its original place, so the order stays first, second, third.
        ActivityLifeCycleManager.addListener(first);
        ActivityLifeCycleManager.addListener(third);

        ActivityLifeCycleManager.onStart(activity);
        assertTrue(ActivityLifeCycleManager.onActivityResult(activity, 1, Activity.RESULT_OK, null));
        assertTrue(ActivityLifeCycleManager.onBackPressed(activity));
        // onStart reaches all three listeners; the result and the back press stop at second, which
        // takes them.
        assertEquals("[first, second, third, first, second, first, second]", mSeen.toString());

        mSeen.clear();
        ActivityLifeCycleManager.removeListener(second);
        ActivityLifeCycleManager.removeListener(first);
        ActivityLifeCycleManager.addListener(new Recorder("throws", false));
        ActivityLifeCycleManager.addListener(first);
        // The order is now third, throws, first; none of them takes the back press, so the call
        // returns false.
        assertFalse(ActivityLifeCycleManager.onBackPressed(activity));
        ActivityLifeCycleManager.onStart(activity);
        // The exception in onStart stops the loop before first and never reaches the test.
        assertEquals("[third, throws, first, third, throws]", mSeen.toString());
    }

    @Test
    public void theChartboostWrapperForwardsEachStep() {
        // Builds, pauses, stops and destroys the game in one chain, then presses back on the
        // destroyed activity.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().pause().stop().destroy().get();
        game.onBackPressed();

        assertEquals("[onStart AppActivity, onResume AppActivity, onPause AppActivity, onStop AppActivity, "
                + "onDestroy AppActivity]", logs("Chartboost").toString());
        // No listener takes the back press, so the activity finishes.
        assertTrue(game.isFinishing());
    }
}
