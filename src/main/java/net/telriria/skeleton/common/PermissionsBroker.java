/*
 * Logs, for each permission, whether a runtime request was granted; AppActivity passes its
 * permission results to the one shared instance.
 */
package net.telriria.skeleton.common;

import android.content.pm.PackageManager;

/**
 * Receives the answers to runtime permission requests.
 */
public class PermissionsBroker
{
    private static final String TAG = "PermissionsBroker";
    private static final PermissionsBroker sInstance = new PermissionsBroker();

    public static PermissionsBroker getInstance()
    {
        return sInstance;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Stops at the shorter array, so a permission without a result is skipped. Each line reads
        // like "request 7: android.permission.CAMERA granted".
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            Util.LogDebug(TAG, "request " + requestCode + ": " + permissions[i] + (granted ? " granted" : " denied"));
        }
    }
}
