/*
 * Sends each refreshed Firebase instance ID token to RemoteRegistrar, which skips it when that
 * token is already cached as registered.
 */
package net.telriria.skeleton.googleplay.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.telriria.skeleton.notifications.RemoteRegistrar;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        RemoteRegistrar.registerToken(this, FirebaseInstanceId.getInstance().getToken());
    }
}
