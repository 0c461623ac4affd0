/*
 * Stores in private shared preferences the last token the server accepted. Callers compare a new
 * token against it to skip re-registering an unchanged one. The value is kept under one key, and
 * each write replaces the previous token.
 */
package net.telriria.skeleton.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import net.telriria.skeleton.common.Util;

/**
 * Simple class to store notification token locally such that we can re-register it only when it changes
 */

public class NotificationStatus
{
    private static final String TAG = "NotificationStatus";

    private static final String GCM_PREFERENCE_FILE = "NotificationStatus";
    private static final String PROPERTY_REGISTERED_ON_SERVER = "registered_on_server";

    public static SharedPreferences getGCMPreferences(Context context)
    {
        return context.getSharedPreferences(GCM_PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context)
    {
        try {
            SharedPreferences handle = getGCMPreferences(context);
            // When no token has been stored, the given default is returned instead of null.
            return handle.getString(PROPERTY_REGISTERED_ON_SERVER, "");
        } catch (Exception e) {
            Util.LogError(TAG, "getToken:" + e.toString());
            return "";
        }
    }

    public static boolean isRegisteredOnServer(Context context, String token)
    {
        // A null token never matches, because equals(null) is false for any stored string.
        return getToken(context).equals(token);
    }

    public static void setIsRegisteredOnServer(Context context, String token)
    {
        SharedPreferences preferences = getGCMPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PROPERTY_REGISTERED_ON_SERVER, token);
        // commit writes to disk synchronously on the calling thread, and its success flag is
        // ignored.
        editor.commit();
    }
}
