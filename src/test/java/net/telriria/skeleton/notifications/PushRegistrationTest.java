/*
 * Runs push registration end to end for both stores: the Firebase token on Google Play and the ADM
 * registration id on Amazon. Each id must reach the server (awaitRegistration) and then be stored
 * for the game (awaitStored). The Amazon path also covers unregistering, a registration error and
 * an incoming message that becomes a notification. ADM intents are delivered by broadcasting them
 * and then starting the service that the receiver queued.
 */
package net.telriria.skeleton.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.google.firebase.iid.FirebaseInstanceId;

import net.telriria.AppTestBase;
import net.telriria.skeleton.amazonmarket.adm.MessageHandler;
import net.telriria.skeleton.common.AppActivity;
import net.telriria.skeleton.googleplay.fcm.MyInstanceIDListenerService;

import org.junit.Test;

public class PushRegistrationTest extends AppTestBase {

    @Test
    public void googlePlayRegistersTheFirebaseToken() throws Exception {
        AppActivity game = startGame();
        String token = FirebaseInstanceId.getInstance().getToken();

        // Firebase must have been initialised for the app's package before any token exists.
        assertTrue(logs("FirebaseApp").contains("initializeApp net.telriria.wordswipe"));
        assertNotNull(awaitRegistration(token));
        awaitStored(game, token);

        // The started service's token refresh registers the token that the server does not hold.
        NotificationStatus.setIsRegisteredOnServer(game, "old-token");
        // The queued service must be the token listener; running it is what sends the second
        // request awaited below.
        assertEquals(MyInstanceIDListenerService.class.getName(), startNextService().getComponent().getClassName());
        assertNotNull(awaitRegistration(token));
    }

    @Test
    public void amazonRegistersTheAdmIdAndShowsItsMessages() throws Exception {
        AppActivity game = startGame();
        String id = new ADM(game).getRegistrationId();
        assertTrue(logs("AmazonMarketServicesWrapper").contains("startRegister"));

        // Takes the first started service without checking it, so that startNextService below
        // picks up the one queued after it.
        shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(MessageHandler.class.getName(), startNextService().getComponent().getClassName());
        assertNotNull(awaitRegistration(id));
        awaitStored(game, id);

        // An unregistration broadcast makes the handler register an empty id, which is what the
        // empty token below waits for.
        broadcast(game, new Intent(ADM.ACTION_REGISTRATION).putExtra(ADM.EXTRA_UNREGISTERED, id));
        assertNotNull(awaitRegistration(""));

        // A registration error is only logged with its code; nothing is sent for it.
        broadcast(game, new Intent(ADM.ACTION_REGISTRATION).putExtra(ADM.EXTRA_ERROR, "SERVICE_NOT_AVAILABLE"));
        assertTrue(logs("ADMReceiver").contains("onRegistrationError:SERVICE_NOT_AVAILABLE"));

        // The ADM message's "title" and "message" extras become the notification's title and text.
        broadcast(game, new Intent(ADM.ACTION_RECEIVE).putExtra("title", "News").putExtra("message", "A new level"));
        Notification shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("A new level", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    /** Sends an ADM intent to the app's receiver, and the device starts the handler it names. */
    private static void broadcast(Context context, Intent intent) throws ClassNotFoundException {
        // ADM receivers filter on a category equal to the app's package name, so without the
        // category the broadcast would reach no receiver.
        context.sendBroadcast(intent.setPackage(context.getPackageName()).addCategory(context.getPackageName()));
        // The broadcast has to be delivered first, because only then does the receiver queue the
        // handler service that startNextService runs.
        idle();
        startNextService();
    }
}
