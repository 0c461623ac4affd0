/*
 * Answers the game's native code with app and device facts, each as a String. The jni* methods
 * reach the running Cocos2dx activity through getContext, read the app's own package data through
 * getPackageInfo, and take build and time-zone values straight from the platform. When the package
 * lookup fails, the error is logged and null is returned, so no exception goes back to the caller.
 * Nothing is kept between calls.
 */
package net.telriria.skeleton.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Device and app values for the game's native code, which calls the jni* methods, and for the
 * registration with the notification server.
 */
public class JniUtil
{
    private static final String TAG = "JniUtil";

    /** The game's id, held by the native library. */
    public static native String nativeGetAppId();

    private static Context getContext() {
        return Cocos2dxActivity.getContext();
    }

    /**
     * Flags 0 asks for no optional sections, because only versionName and versionCode are read
     * from the result.
     */
    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        Context context = getContext();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String jniGetAppName()
    {
        Context context = getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String jniGetVersionString()
    {
        try {
            return getPackageInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Util.LogException(TAG, e);
            // The caller gets null here instead of an exception, so it must cope with a missing
            // version.
            return null;
        }
    }

    public static String jniGetBuildNumber()
    {
        try {
            return String.valueOf(getPackageInfo().versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Util.LogException(TAG, e);
            return null;
        }
    }

    public static String jniGetOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String jniGetPackageName()
    {
        return getContext().getPackageName();
    }

    public static String jniGetDeviceName()
    {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The store that installed the app, or null when it was installed some other way. */
    public static String jniGetInstallerPackageName()
    {
        Context context = getContext();
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /** The device time zone's current offset from UTC, in seconds. */
    public static String jniGetTimeZoneOffset()
    {
        // getOffset counts daylight saving in force at this instant. For example, a zone at
        // UTC+05:30 gives 19800000 ms, returned as "19800", and zones west of UTC give negative
        // values.
        return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
    }

    public static String jniGetUUID()
    {
        // A new DeviceUuidFactory is built on every call. HelpersTest shows the result equals the
        // device_id value saved in the device_id.xml preferences.
        return new DeviceUuidFactory(getContext()).getDeviceUuid().toString();
    }
}
