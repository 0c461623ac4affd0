/*
 * Forwards app analytics calls to Firebase Analytics. Most session and configuration methods only
 * write a debug log. logError becomes a two-argument logEvent named "ERROR", and that logEvent,
 * trackScreen and trackPurchase each post a Runnable through PluginWrapper.runOnMainThread that
 * fetches the Firebase instance for the current activity. Exceptions inside those Runnables are
 * caught and logged, so callers never see a failure. trackPurchase sends an event only for
 * purchases whose "plugin" field is "IAPAmazon".
 */
package net.telriria.skeleton.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Enumeration;
import java.util.Hashtable;

import net.telriria.skeleton.common.JniUtil;

import org.json.JSONObject;

public class FirebaseAnalyticsPlugin extends Plugin implements AnalyticsInterface {

    @Override
    public String getPluginVersion() {
        return "0.1.0";
    }

    @Override
    public String getSDKVersion() {
        return "N/A";
    }

    /**
     * Set once in the constructor; the event methods below fetch a fresh instance for the current
     * activity instead.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalyticsPlugin(Context context) {
        super(context);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        LogDebug("created with context:"+context);
    }


    @Override
    public void configure(JSONObject obj) {
        // The JSON settings are ignored.
        LogDebug("configure (not used):"+obj);
    }

    @Override
    public void startSession(String analyticsKey) {
        try {
            LogDebug("startSession:"+analyticsKey+" (key ignored)");
        }catch (Exception e) {
            LogError("startSession failed:"+e.getLocalizedMessage());
        }
    }

    @Override
    public void stopSession() {
        LogDebug("stopSession");
    }

    @Override
    public void setSessionContinueMillis(int millis) {
        LogDebug("setSessionContinueMillis [not available]:"+millis);
    }

    @Override
    public void setCaptureUncaughtException(boolean enabled) {
        try {
            LogDebug("setCaptureUncaughtException:"+enabled+" - not available");
        }catch (Exception e) {
            LogError("setCaptureUncaughtException failed:"+e.getLocalizedMessage());
        }
    }

    @Override
    public void setDebugMode(boolean enabled) {
        // mDebugMode is inherited from Plugin.
        this.mDebugMode = enabled;
    }

    @Override
    public void logError(String errorId, String message){
        try {
            // Hashtable.put throws NullPointerException for a null value, so a null errorId or
            // message ends in the catch below and no event is sent.
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("id", errorId);
            params.put("message", message);
            // For example, logError("E1", "boom") sends the event "ERROR" with id=E1 and
            // message=boom.
            logEvent("ERROR", params);
        }catch (Exception e) {
            LogError("logError failed:"+e.getLocalizedMessage());
        }
    }

    @Override
    public void logEvent(String eventName) {
        // Nothing reaches Firebase from this overload.
        LogDebug("logEvent - not available:"+eventName);
    }

    @Override
    public void logEvent(final String eventName, final Hashtable<String, String> params) {
        LogDebug("logEvent: " + eventName);
        // The table is read when the Runnable runs, not at call time, so later changes by the
        // caller can still show up in the event.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = getActivity();
                    // build the event to log
                    Bundle bundle = new Bundle();
                    // Every entry is copied as a string value. A null params table throws here,
                    // which is caught and logged.
                    Enumeration<String> keys = params.keys();
                    while(keys.hasMoreElements()) {
                        String key = keys.nextElement();
                        bundle.putString(key, params.get(key));
                    }
                    FirebaseAnalytics.getInstance(activity).logEvent(eventName, bundle);
                }catch (Exception e) {
                    LogError("logEvent failed:"+e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void trackScreen(final String screenName) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogDebug("trackScreen: " + screenName);
                    Activity activity = getActivity();
                    // The null third argument leaves the screen class unset.
                    FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, null);
                }catch (Exception e) {
                    LogError("trackScreen failed:"+e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void trackPurchase(final JSONObject purchaseInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getString and getInt throw JSONException when a key is missing, so all five
                    // fields are required or nothing is sent. "tid" is read only to require its
                    // presence.
                    final String plugin = purchaseInfo.getString("plugin");
                    final String sku = purchaseInfo.getString("sku");
                    purchaseInfo.getString("tid");
                    final String currencyCode = purchaseInfo.getString("currency");
                    final int price = purchaseInfo.getInt("total");

                    // Purchases from any other plugin are skipped without logging.
                    if("IAPAmazon".equals(plugin)) {
                        final Activity context = getActivity();
                        // total is given in cents
                        final double value = price / 100.0;

                        Bundle bundle = new Bundle();
                        bundle.putString("product_id", sku);
                        bundle.putString("product_name", sku);
                        bundle.putDouble("price", value);
                        bundle.putDouble("value", value);
                        bundle.putBoolean("price_is_discounted", false);
                        bundle.putString("currency", currencyCode);
                        // Every event reports one undiscounted item.
                        bundle.putInt("quantity", 1);

                        // The app version comes from native code through JniUtil.
                        bundle.putString("app_version", JniUtil.jniGetVersionString());

                        FirebaseAnalytics.getInstance(context).logEvent("in_app_purchase", bundle);
                    }
                }catch (Exception e) {
                    LogError("trackPurchase failed:"+e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    String getLogTag() {
        return "FirebaseAnalyticsPlugin";
    }
}
