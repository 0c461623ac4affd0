/*
 * Checks AppActivity as the game screen: its window flags, the GL view inside the main layout that
 * PluginWrapper hands to plugins, and the wrappers it registers. It then checks that activity
 * results, back presses and permission answers reach listeners or PermissionsBroker, and that
 * keyboard changes are logged.
 */
package net.telriria.skeleton.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.telriria.AppTestBase;
import net.telriria.skeleton.lifecycle.ActivityLifeCycleListener;
import net.telriria.skeleton.lifecycle.ActivityLifeCycleManager;
import net.telriria.skeleton.lifecycle.ActivityMonitor;
import net.telriria.skeleton.plugins.PluginWrapper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

public class AppActivityTest extends AppTestBase {

    @Test
    public void gameScreenHoldsTheGlViewInTheMainLayout() {
        AppActivity game = startGame();

        int flags = game.getWindow().getAttributes().flags;
        assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        RelativeLayout main = PluginWrapper.getMainLayout();
        assertSame(main, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        // Reads the private EGL config chooser from the GL view, which is the main layout's first
        // child.
        Object chooser = ReflectionHelpers.getField((Cocos2dxGLSurfaceView) main.getChildAt(0), "mEGLConfigChooser");
        List<Integer> egl = new ArrayList<>();
        for (String size : new String[] {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"})
            egl.add(ReflectionHelpers.getField(chooser, size));
        // Red, green, blue, alpha, depth and stencil sizes, in the order of the field names above.
        assertEquals(Arrays.asList(5, 6, 5, 0, 16, 8), egl);
        assertSame(game, PluginWrapper.getContext());

        // The static listener set outlives each test, and AppTestBase leaves only the wrappers'
        // listeners in it.
        Set<ActivityLifeCycleListener> listeners = ReflectionHelpers.getStaticField(ActivityLifeCycleManager.class, "sListeners");
        List<String> wrappers = new ArrayList<>();
        for (ActivityLifeCycleListener listener : listeners)
            wrappers.add(listener.getClass().getName());
        // containsAll rather than equality, because other listeners may also be present.
        assertTrue(wrappers.containsAll(Arrays.asList(
                "net.telriria.skeleton.googleplay.ActivityLifeCycleWrapper$Listener",
                "net.telriria.skeleton.amazonmarket.ActivityLifeCycleWrapper$Listener",
                "net.telriria.skeleton.chartboost.ActivityLifeCycleWrapper$Listener")));
    }

    @Test
    public void resultsBackPressesAndPermissionsReachTheirListeners() {
        AppActivity game = startGame();
        final List<String> seen = new ArrayList<>();
        // This listener takes both events, so nothing after it sees them, including the activity's
        // own back handling.
        ActivityLifeCycleManager.addListener(new ActivityMonitor() {
            @Override
            public boolean onActivityResult(Activity activity, int request, int result, Intent data) {
                seen.add("result " + request + " " + result);
                return true;
            }

            @Override
            public boolean onBackPressed(Activity activity) {
                seen.add("back");
                return true;
            }
        });

        Intent request = new Intent("pick");
        game.startActivityForResult(request, 42);
        // Delivers RESULT_OK, which is -1, for request 42.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, null);
        game.onBackPressed();
        assertEquals(Arrays.asList("result 42 -1", "back"), seen);
        // Still open, because the listener took the back press.
        assertFalse(game.isFinishing());

        // The two arrays pair up by index, so each permission gets its own log line.
        game.onRequestPermissionsResult(7, new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("request 7: android.permission.CAMERA granted",
                "request 7: android.permission.RECORD_AUDIO denied"), logs("PermissionsBroker"));
    }

    @Test
    public void keyboardShowingAndHidingIsLogged() {
        AppActivity game = startGame();

        // Shrinking the display and dispatching a global layout makes the listener see a keyboard;
        // growing it back to 470 makes it see none.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(200);
        game.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(470);
        game.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();

        // Exactly two lines, because each change logs once.
        assertEquals(Arrays.asList("keyboard shown", "keyboard hidden"), logs("KeyboardVisibilityListener"));
    }
}
