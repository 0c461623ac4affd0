/*
 * Walks the app from launch to plugin creation and prints what a user and the device would see:
 * the splash's view tree, the game screen, the started services, the registration posts reaching
 * SERVER, the created plugins and the app's log. It asserts nothing; its output is meant to be
 * read. Each step depends on the one before, because the game screen is built from the intent the
 * splash started.
 */
package net.telriria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.telriria.skeleton.common.AppActivity;
import net.telriria.skeleton.plugins.PluginWrapper;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a user would, under Robolectric: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("== Splash screen");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // Advances the main looper's clock by 3 s so the splash's delayed start of the game runs.
        // SplashActivityTest shows that with 1 ms less, next would still be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("after 3 s: finishing=" + splash.isFinishing() + ", starts " + next.getComponent().getClassName());

        System.out.println("== Game screen");
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        show(game);
        System.out.println("PluginWrapper.getContext() is the game screen: " + (PluginWrapper.getContext() == game));

        // The device starts the services that the app asked for.
        while (shadowOf(game.getApplication()).peekNextStartedService() != null)
            System.out.println("started service " + startNextService().getComponent().getShortClassName());
        // Each wait gives up after 3 s without a request, so the loop ends once the services stop
        // posting.
        for (RecordedRequest form; (form = SERVER.takeRequest(3, TimeUnit.SECONDS)) != null; )
            System.out.println("registration server got: " + form.getBody().readUtf8());

        System.out.println("== The game's native code creates its plug-ins");
        // Creates a plugin from each configured entry's value and prints the class that came back.
        for (Map.Entry<String, String> plugin : PluginWrapper.getPluginConfigure().entrySet())
            System.out.println(plugin.getKey() + ": created " + PluginWrapper.initPlugin(plugin.getValue()).getClass().getName());

        System.out.println("== What the app logged");
        // Runs work still queued on the main thread, so its log lines are included.
        idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (!item.tag.equals("LifecycleMonitor"))
                System.out.println(item.type + " " + item.tag + ": " + item.msg);
    }

    private static void show(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + ", window flags 0x"
                + Integer.toHexString(activity.getWindow().getAttributes().flags)
                + ", system UI 0x" + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
        print(activity.findViewById(android.R.id.content), "  ");
    }

    /**
     * Prints the view tree depth first, indenting two more spaces per level, and adds the bitmap
     * size for images that show one.
     */
    private static void print(View view, String indent) {
        String what = view.getClass().getName();
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
            what += " showing " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight();
        }
        System.out.println(indent + what + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
