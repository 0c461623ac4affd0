/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib), which is not served by any
 * registry. It loads the game's native library, shows the view the game activity makes and
 * remembers the activity as the engine's context. No GL thread runs here: GL tasks run on the
 * UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        System.loadLibrary("native");
        setContentView(onCreateView());
    }

    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
