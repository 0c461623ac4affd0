/*
 * Stand-in for Firebase's instance id, which is not served by any registry. The push token is
 * made once, at random, when first asked for.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /**
     * Never null here; Firebase's returns null until its token exists.
     */
    public synchronized String getToken() {
        if (mToken == null)
            mToken = UUID.randomUUID().toString();
        return mToken;
    }
}
