/*
 * Handles Amazon Device Messaging callbacks. MessageReceiver ties the ADM broadcast receiver to
 * this handler class. New registration ids go to RemoteRegistrar.registerToken, and unregistering
 * sends an empty token. An incoming message has its title and message extras shown through
 * NotificationReceiver.showNotification.
 */
package net.telriria.skeleton.amazonmarket.adm;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import net.telriria.skeleton.common.Util;
import net.telriria.skeleton.notifications.NotificationReceiver;
import net.telriria.skeleton.notifications.RemoteRegistrar;

public class MessageHandler extends ADMMessageHandlerBase
{
    private static final String TAG = "ADMReceiver";

    public static class MessageReceiver extends ADMMessageReceiver
    {
        public MessageReceiver()
        {
            // This class argument tells ADMMessageReceiver which handler receives the intents it
            // gets.
            super(MessageHandler.class);
        }
    }

    public MessageHandler()
    {
        super(MessageHandler.class.getName());
    }

    @Override
    protected void onRegistered(final String newRegistrationId)
    {
        log("onRegistered:" + newRegistrationId);

        RemoteRegistrar.registerToken(this, newRegistrationId);
    }

    @Override
    protected void onUnregistered(final String registrationId)
    {
        log("onUnregistered:" + registrationId);

        // Sends an empty string in place of the old id, not null.
        RemoteRegistrar.registerToken(this, "");
    }

    @Override
    protected void onRegistrationError(final String string)
    {
        // The error is only logged; nothing here retries the registration.
        log("onRegistrationError:" + string);
    }

    @Override
    protected void onMessage(final Intent intent)
    {
        log("onMessage:" + intent);

        final Bundle extras = intent.getExtras();
        // getString gives null for a missing key, and such nulls reach showNotification unchanged.
        final String title = extras.getString("title");
        final String message = extras.getString("message");

        log("onMessage: title [" + title + "][" + message +"]");

        NotificationReceiver.showNotification(this, title, message);
    }

    private void log(String message)
    {
        Util.LogDebug(TAG, message);
    }
}
