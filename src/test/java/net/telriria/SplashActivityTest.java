/*
 * Checks the splash: its image and full-screen immersive flags, the game starting exactly 3 s
 * after creation, Fabric starting once, and the image's turn in landscape.
 */
package net.telriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import net.telriria.skeleton.common.AppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class SplashActivityTest extends AppTestBase {

    private static Bitmap splashImage(Activity splash) {
        // Finds the image view by its resource name "img" at run time.
        int id = splash.getResources().getIdentifier("img", "id", splash.getPackageName());
        ImageView img = splash.findViewById(id);
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    @Test
    public void showsTheSplashThenStartsTheGameAfterThreeSeconds() throws Exception {
        // Clears the Fabric wrapper's started flag, so this test sees Fabric start even if an
        // earlier test already started it.
        ReflectionHelpers.setStaticField(Class.forName("net.telriria.skeleton.fabricio.ActivityLifeCycleWrapper$Listener"),
                "sIsInitialized", false);
        long created = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Bitmap image = splashImage(splash);
        assertEquals(54, image.getWidth());
        assertEquals(96, image.getHeight());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                splash.getWindow().getDecorView().getSystemUiVisibility());

        // Idles to 1 ms short of 3 s after creation; at that point the splash must still be open
        // with nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The last millisecond brings both the finish and the start of AppActivity, with no
        // transition animation on either side.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(splash.isFinishing());
        assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(0, shadowOf(splash).getPendingTransitionExitAnimationResourceId());

        // Fabric starts once, however many splashes are made.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Only the first splash's start is logged; the second leaves the list at two lines.
        assertEquals("[starting Crashlytics, starting CrashlyticsNdk]", logs("Fabric").toString());
    }

    @Test
    public void landscapeTurnsTheSplash() {
        // The land qualifier turns the device sideways, so the 54x96 portrait image comes out as
        // 96x54.
        RuntimeEnvironment.setQualifiers("land");
        Bitmap image = splashImage(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertEquals(96, image.getWidth());
        assertEquals(54, image.getHeight());
    }
}
