/*
 * The calls an analytics plugin answers for the game's native code. It is set up through configure
 * and the set* switches, opens and closes a session with startSession and stopSession, logs
 * events, errors, screens and purchases, and reports its SDK and plugin versions.
 */
package net.telriria.skeleton.plugins;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * An analytics plugin that the game's native code drives.
 */
public interface AnalyticsInterface
{
    void configure(JSONObject obj);

    void startSession(String analyticsKey);

    void stopSession();

    void setSessionContinueMillis(int millis);

    void setCaptureUncaughtException(boolean enabled);

    void setDebugMode(boolean debug);

    void logError(String errorId, String message);

    void logEvent(String eventName);

    void logEvent(String eventName, Hashtable<String, String> params);

    void trackScreen(String screenName);

    void trackPurchase(JSONObject purchaseInfo);

    String getSDKVersion();

    String getPluginVersion();
}
