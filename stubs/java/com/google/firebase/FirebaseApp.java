/*
 * Stand-in for Firebase's app object, which is not served by any registry (only as parts that
 * need Google's services). It logs the initialisation.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        Log.d("FirebaseApp", "initializeApp " + context.getPackageName());
        return new FirebaseApp();
    }
}
