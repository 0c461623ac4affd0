/*
 * Stand-in for Fabric's start-up (crash reporting), which is not served by any registry. It logs
 * the kits it starts; nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits)
            Log.i("Fabric", "starting " + kit.getClass().getSimpleName());
        return new Fabric();
    }
}
