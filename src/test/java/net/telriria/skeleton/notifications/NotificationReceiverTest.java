/*
 * Checks the notification the receiver posts, whether it arrives through a broadcast of its action
 * or a direct call to showNotification. Robolectric's shadow of the NotificationManager is used to
 * read back what was posted. The first test pins every visible field: text, icon, colour, channel,
 * flags and the activity a tap opens. The second checks that an older notification's tap still
 * works after a newer one is posted, and the third only requires that an intent with no extras
 * does not throw.
 */
package net.telriria.skeleton.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import net.telriria.AppTestBase;
import net.telriria.skeleton.common.AppActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NotificationReceiverTest extends AppTestBase {

    /**
     * Both fields are set up again for each test instance, so every test starts from the
     * application that Robolectric built for it.
     */
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final NotificationManager mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aBroadcastPostsTheNotification() {
        // setPackage keeps the broadcast inside this app, so only the app's own receiver for the
        // action gets it.
        mContext.sendBroadcast(new Intent(NotificationReceiver.ACTION_NAME).setPackage(mContext.getPackageName())
                .putExtra(NotificationReceiver.EXTRA_TITLE, "Daily bonus")
                .putExtra(NotificationReceiver.EXTRA_MESSAGE, "Your coins are waiting"));
        // The broadcast is only delivered once queued work runs; without idle() the list below
        // would be empty and get(0) would throw.
        idle();

        Notification shown = shadowOf(mManager).getAllNotifications().get(0);
        Resources res = mContext.getResources();
        String app = mContext.getPackageName();
        assertEquals("Daily bonus", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your coins are waiting", shown.extras.getString(Notification.EXTRA_TEXT));
        // The same message as big text means an expanded style is applied, so long messages are
        // not cut to one line.
        assertEquals("Your coins are waiting", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
        // The icon and colour are resolved by name from the app's resources, so the test follows
        // whatever ids the build assigns.
        assertEquals(res.getIdentifier("ic_stat_ic_notification", "drawable", app), shown.getSmallIcon().getResId());
        assertEquals(res.getColor(res.getIdentifier("color_notification", "color", app)), shown.color);
        assertNotNull(shown.getLargeIcon());
        assertEquals("default", shown.getChannelId());
        // The channel must exist under the id "default" with the visible name "Game"; posting to a
        // channel that was never created would fail this lookup.
        assertEquals("Game", mManager.getNotificationChannel("default").getName());
        // The notification must be posted as a group summary and must cancel itself once tapped.
        assertTrue((shown.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(AppActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachNotificationStillOpensTheGameAfterAnotherIsTapped() throws Exception {
        NotificationReceiver.showNotification(mContext, "A", "a");
        PendingIntent first = shadowOf(mManager).getAllNotifications().get(0).contentIntent;
        // Clearing the posted list makes get(0) below return the second notification, not the
        // first.
        mManager.cancelAll();
        NotificationReceiver.showNotification(mContext, "B", "b");
        // If posting the second notification had cancelled the first PendingIntent, send() would
        // throw CanceledException, which this method declares.
        first.send();
        shadowOf(mManager).getAllNotifications().get(0).contentIntent.send();
        // Two started activities, one per send, prove that both taps opened the game.
        assertNotNull(shadowOf(mContext).getNextStartedActivity());
        assertNotNull(shadowOf(mContext).getNextStartedActivity());
    }

    @Test
    public void anIntentWithoutExtrasDoesNotCrashTheReceiver() {
        // There is no package, title or message here, so onReceive has to cope with missing extras
        // rather than fail on them.
        new NotificationReceiver().onReceive(mContext, new Intent(NotificationReceiver.ACTION_NAME));
    }
}
