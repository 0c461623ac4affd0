/*
 * Adds nothing to the start-up that MultiDexApplication already performs.
 */
package net.telriria;

import android.support.multidex.MultiDexApplication;

public class Application extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
