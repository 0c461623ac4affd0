/*
 * Stand-in for Amazon Device Messaging, which is not served by any registry and lives on Amazon's
 * devices. Registering makes an id at once, keeps it in the app's preferences and sends the
 * registration intent to the app's ADM receiver, as the device's messaging service would.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    private final Context mContext;

    public ADM(Context context) {
        mContext = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return prefs().getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String id = UUID.randomUUID().toString();
        prefs().edit().putString(EXTRA_REGISTRATION_ID, id).apply();

        String app = mContext.getPackageName();
        mContext.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(app).addCategory(app)
                .putExtra(EXTRA_REGISTRATION_ID, id));
    }
}
