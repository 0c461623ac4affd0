/*
 * Loading this class registers a Listener with ActivityLifeCycleManager. On each activity creation
 * it reports to, the listener checks that the Amazon Device Messaging class exists at run time. It
 * then starts registration only while the device has no registration id yet.
 */
package net.telriria.skeleton.amazonmarket;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;

import net.telriria.skeleton.common.Util;
import net.telriria.skeleton.lifecycle.ActivityLifeCycleManager;
import net.telriria.skeleton.lifecycle.ActivityMonitor;

@SuppressWarnings("ALL")
public class ActivityLifeCycleWrapper
{
    static {
        ActivityLifeCycleManager.addListener(new ActivityLifeCycleWrapper.Listener());
    }

    static class Listener extends ActivityMonitor {
            private static final String TAG = "AmazonMarketServicesWrapper";

            public Listener() {
                // no-op
            }

            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState)
            {
                Util.LogDebug(TAG, "onCreate");

                try {
                    // Returning here when the class is absent keeps the code below from touching
                    // ADM on devices that lack it.
                    Class.forName( "com.amazon.device.messaging.ADM" );
                } catch( ClassNotFoundException e ) {
                    Util.LogError(TAG, "ADM not available");
                    return;
                }

                ADM adm = new ADM( activity );

                final String registrationId = adm.getRegistrationId();

                // A null id means the app is not registered yet, so registration is retried on
                // every forwarded onCreate until one exists.
                if (registrationId == null)
                {
                    Util.LogDebug(TAG, "startRegister");

                    adm.startRegister();
                }
            }
    }
}
