package net.telriria.skeleton.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import net.telriria.skeleton.googleplay.fcm.MyInstanceIDListenerService;
import net.telriria.skeleton.lifecycle.ActivityLifeCycleManager;
import net.telriria.skeleton.lifecycle.ActivityMonitor;
import net.telriria.skeleton.notifications.RemoteRegistrar;

/**
 * Manage lifecycle events for Google Play and also take care of the initialization
 */

public class ActivityLifeCycleWrapper {

    static {
        // Register ourselves with the life cycle manager
        ActivityLifeCycleManager.addListener(new Listener());
    }

    static class Listener extends ActivityMonitor {
        private static final String TAG = "GooglePlayServicesWrapper";
        /**
         * Request code used to route results back to this listener. It must differ from other
         * listeners' codes, because the manager stops at the first listener that claims a result.
         */
        private static final int REQUEST_GOOGLE_PLAY_SERVICES = 3674;

        /**
         * Activity create call that is used to initialize the Firebase Cloud Messaging
         * handler.
         */
        @Override
        public void onCreate(final Activity activity, Bundle savedInstanceState)
        {
            // Initialize firebase
            FirebaseApp.initializeApp(activity);

            // Get the token and register it
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // getToken returns null until a token exists; registerToken then logs and
                    // returns, and onTokenRefresh registers the token later. This runs on every
                    // onCreate, and the cached-token check drops repeats.
                    RemoteRegistrar.registerToken(activity, FirebaseInstanceId.getInstance().getToken());
                    return null;
                }
            }.execute();


            // Start the service if the bundle was NULL (otherwise, we've been here before)
            if (savedInstanceState == null) {
                // A null bundle means a fresh start rather than a recreation, so the service is
                // started once per launch.
                startRegistrationService(activity);
            }
        }

        /**
         * Starts the instance ID listener service when the Google Play Services request succeeded
         */
        @Override
        public boolean onActivityResult(Activity activity, int request, int result, Intent data) {
            // Returning false lets the manager offer the result to the next listener.
            if (request != REQUEST_GOOGLE_PLAY_SERVICES) return false;
            if (result == Activity.RESULT_OK) {
                try {
                    Intent intent = new Intent(activity, MyInstanceIDListenerService.class);
                    activity.startService(intent);
                } catch (Exception xx) {
                    Log.e(TAG, xx.toString(), xx);
                }
            }
            // Any result for this code counts as handled, even a failed one, so later listeners
            // never see it.
            return true;
        }

        /**
         * Checks that Google Play Services is available and then starts the instance ID listener service
         */
        private void startRegistrationService(final Activity activity)
        {
            try {
                GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                int status = api.isGooglePlayServicesAvailable(activity);
                if (status == ConnectionResult.SUCCESS) {
                    // Reuses the result handler directly to start the service; no activity is
                    // launched for this request.
                    onActivityResult(activity, REQUEST_GOOGLE_PLAY_SERVICES, Activity.RESULT_OK, null);
                } else {
                    Log.e(TAG, "startRegistrationService failed:" + api.getErrorString(status));
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }
}
