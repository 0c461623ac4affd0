package net.telriria.skeleton.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Date;

import net.telriria.skeleton.common.Util;

/**
 * Show notifications for received broadcast intents
 */

public class NotificationReceiver extends BroadcastReceiver
{
    private static final String TAG = "NotificationReceiver";

    /**
     * Errors are logged and never leave onReceive.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            Log("onReceive:" + intent + " extras:" + intent.getExtras());
            // Missing extras give a null title or message, which is passed on unchanged.
            showNotification(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE));
        } catch (Exception ex) {
            Util.LogException(TAG, ex);
        }
    }

    // The name of the action that we should use

    public static final String ACTION_NAME = "android.media.action.DISPLAY_NOTIFICATION";

    // The name of the activity that should be launched

    public static final String ACTIVITY_NAME = "net.telriria.skeleton.common.AppActivity";

    // The name of the intent extra field that holds a potential notification title

    public static final String EXTRA_TITLE = "android.media.action.DISPLAY_NOTIFICATION.title";

    // The name of the intent extra field that holds the message we should show

    public static final String EXTRA_MESSAGE = "android.media.action.DISPLAY_NOTIFICATION.message";

    /**
     * Show a notification
     */

    public static void showNotification(Context context, String title, String msg)
    {
        try {
            String package_name = context.getPackageName();
            Resources resources = context.getResources();

            // Access customized app/res resources

            int smallIconResourceId = resources.getIdentifier("ic_stat_ic_notification", "drawable", package_name);
            // getIdentifier returns 0 for a missing resource. getColor and getString then throw,
            // the catch below logs it, and no notification is shown.
            int notificationColor = resources.getColor(resources.getIdentifier("color_notification", "color", package_name));
            int largeIconResourceId = resources.getIdentifier("ic_launcher", "mipmap", package_name);
            String channelId = resources.getString(resources.getIdentifier("default_notification_channel_id", "string", package_name));

            // The activity class is looked up by name

            Class<?> appActivityClass = Class.forName(ACTIVITY_NAME);

            // Class.forName above throws if ACTIVITY_NAME is not in the app, which also ends here
            // without a notification.
            Intent intent = new Intent(context, appActivityClass);
            // With both flags, a running instance of the activity is brought forward and gets the
            // intent through onNewIntent instead of a new copy being started.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 is the same for every notification, so all of them share this
            // intent, and it fires on every tap.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Build the actual notification

            Notification notification = new NotificationCompat.Builder(context)
                    .setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(smallIconResourceId)
                    .setColor(notificationColor)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResourceId))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setGroup(title)
                    .setChannelId(channelId)
                    .setGroupSummary(true)
                    .build();

            // Derive the ID from the current time in millis since 1970

            int id = (int)(new Date().getTime() % Integer.MAX_VALUE);

            // If running on Android O or later, register the notification channel

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel is named after the app. Before O, setChannelId has no effect.
                    NotificationChannel channel = new NotificationChannel(channelId,
                            context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);
            }

            NotificationManagerCompat mgr = NotificationManagerCompat.from(context);
            // The id is millis since 1970 mod Integer.MAX_VALUE. A notification with the id of a
            // shown one replaces it.
            mgr.notify(id, notification);
        } catch (Exception ex) {
            Util.LogException(TAG, ex);
        }
    }

    /** Simpler way to get the debug log **/

    public static void Log(String text)
    {
        Util.LogDebug(TAG, text);
    }
}
