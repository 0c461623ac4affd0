/*
 * Shows a splash image for three seconds, then switches to AppActivity. The static block loads one
 * optional wrapper class by name, so its static initializer runs before any splash instance
 * exists. onCreate reports creation to ActivityLifeCycleManager, sets the layout named loader, and
 * hides the system bars. It then decodes splash.webp from the assets, rotates it in landscape, and
 * shows it in the view with id img. Last, it posts the delayed switch on mHandler, which onDestroy
 * clears so a destroyed splash never starts the next screen.
 */
package net.telriria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import net.telriria.skeleton.common.AppActivity;
import net.telriria.skeleton.common.Util;
import net.telriria.skeleton.lifecycle.ActivityLifeCycleManager;

@SuppressWarnings("ALL")
public class SplashActivity extends Activity
{
    /**
     * Delay in milliseconds before the switch, so 3000 gives three seconds.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Built while the activity is created on the main thread, so the posted runnable runs on the
     * UI thread.
     */
    private final Handler mHandler = new Handler();

    static {
        loadClass("net.telriria.skeleton.fabricio.ActivityLifeCycleWrapper");
    }

    /**
     * Applied once to the decor view in onCreate.
     */
    private int mSystemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | /* hide navigation bar */
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |         /* hide status bar */
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |   /* bars shown by a swipe hide again on their own */
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @Override
    protected void onCreate(Bundle icicle)
	{
        super.onCreate(icicle);

        ActivityLifeCycleManager.onCreate(this, icicle);

        Context context = getApplicationContext();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // Resources are looked up by name at run time; getIdentifier returns 0 when no resource of
        // that name and type exists.
        int layoutId = resources.getIdentifier("loader", "layout", packageName);
        setContentView(layoutId);

        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(mSystemUiVisibility);

        Bitmap bmp = null;

        try
        {
            InputStream is = getAssets().open("splash.webp");
            bmp = BitmapFactory.decodeStream(is);
            is.close();

            // In landscape the bitmap turns -90 degrees, a quarter turn counter-clockwise.
            if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                bmp = rotateBitmap(bmp, -90);

            int imgId = resources.getIdentifier("img", "id", packageName);
            ImageView iv = findViewById(imgId);
            iv.setImageBitmap(bmp);
        }
        catch (IOException e)
        {
            // nao seria nada legal se isso aqui acontecesse
            // mas se acontecer nao ha muito o que fazer
            return;
        }

		// After 3000 ms this activity finishes and starts AppActivity, unless it is destroyed first.
		// overridePendingTransition(0, 0) turns off the switch animation.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Calling finish first still lets the intent start, and it takes the splash off
				// the back stack, so Back from AppActivity does not return here.
				finish();

				/* Start the main activity. */
				Intent mainIntent = new Intent(SplashActivity.this, AppActivity.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.overridePendingTransition(0, 0);

			}
		}, SPLASH_DISPLAY_LENGTH);
	}

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, which is how
        // the delayed switch is cancelled.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    // Loads a class by name, so it is no compile-time dependency, running its static initializer
    private static void loadClass(String className)
    {
        try {
            // A ClassNotFoundException means that wrapper is not in the build; it is logged and
            // start-up goes on, and any other Exception is logged as well.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            Util.LogError("loadClass - not found:", className);
        } catch (Exception e) {
            Util.LogException(TAG, e);
        }
    }

    public int getScreenOrientation()
    {
        return  getResources().getConfiguration().orientation;
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The matrix rotation also swaps the size, so a 1080x1920 source comes back as 1920x1080,
        // and the final true turns on bilinear filtering.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

}
