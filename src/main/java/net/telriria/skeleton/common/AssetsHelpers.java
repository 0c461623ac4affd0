/*
 * Returns the absolute path of the app's internal cache directory, found through the context
 * Cocos2d-x keeps. The class is package-private, so only this package can call it.
 */
package net.telriria.skeleton.common;

import android.content.Context;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressWarnings("ALL")
class AssetsHelpers
{
    public static String getCachePath()
    {
        Context context = getContext();
        File cacheDir = context.getCacheDir();
        String cachePath = cacheDir.getAbsolutePath();

        return cachePath;
    }

    private static Context getContext() {
        return getCocosActivity();
    }

    private static Cocos2dxActivity getCocosActivity() {
        return (Cocos2dxActivity) Cocos2dxActivity.getContext();
    }

}
