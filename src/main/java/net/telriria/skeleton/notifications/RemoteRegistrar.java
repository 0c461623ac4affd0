package net.telriria.skeleton.notifications;

import android.content.Context;

import java.io.IOException;

import net.telriria.skeleton.common.JniUtil;
import net.telriria.skeleton.common.Util;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Simple class that registers the notification token with the server.
 * <p>
 * Registration string is quite simple. The network ID is an opaque string.
 * For Google Play Services we use the token string. Token can be NULL initially, and updated later.
 * <p>
 * Token string is cached on the device, registration will only be performed when the string
 * has changed.
 */

public class RemoteRegistrar
{
    private static String TAG = "RemoteRegistrar";

    static
    {
        try {
            // Loaded once, when this class is first used, before any registration runs.
            System.loadLibrary("native");
        } catch (Exception ex) {
            Util.LogException(TAG, "Cannot load native library", ex);
        }
    }

    /**
     * Function that should be called when a token is available. If the token was already
     * registered on the server, it is ignored; otherwise it is sent to the server.
     */

    public static void registerToken(final Context context, final String token)
    {
        try {
            // The token can be null before one has been generated. A later refresh calls here
            // again.
            if (token == null) {
                Util.LogError(TAG, "registerToken - null");
                return;
            }

            // Only the exact token stored after a server response is skipped. Nothing is stored
            // until that response, so calls made before it all send.
            if (NotificationStatus.isRegisteredOnServer(context, token)) {
                LogDebug("already registered");
                return;
            }
            LogDebug("starting registration");
            sendRegistrationToServer(context, token);
        } catch (Exception ex) {
            Util.LogException(TAG, "Error registering token", ex);
        }
    }

    /** Send the registration notification to the server **/

    private static void sendRegistrationToServer(Context context, String token)
    {
        try {
            String userAgent = String.format("%s/%s (android %s)", JniUtil.jniGetAppName(),
                    JniUtil.jniGetVersionString(),
                    JniUtil.jniGetOSVersion());

            OkHttpClient client = new OkHttpClient();

            // FormBody.add throws on a null value, so a null required field skips the request
            // entirely; that is only logged below.
            FormBody.Builder formBody = new FormBody.Builder()
                    .add("app_id", JniUtil.nativeGetAppId())
                    .add("platform", "android")
                    .add("hid", JniUtil.jniGetUUID())
                    .add("nid", token)
                    .add("pak", JniUtil.jniGetPackageName())
                    .add("ver", JniUtil.jniGetVersionString())
                    .add("build", JniUtil.jniGetBuildNumber());

            String deviceName = JniUtil.jniGetDeviceName();
            // Optional fields are left out when null rather than sent empty.
            if (deviceName != null) formBody.add("dev", deviceName);

            String storeName = JniUtil.jniGetInstallerPackageName();
            if (storeName != null) formBody.add("store", storeName);

            String timezone = JniUtil.jniGetTimeZoneOffset();
            if (timezone != null) formBody.add("tz", timezone);

            Request request = new Request.Builder()
                    .url(Settings.REGISTRATION_URL)
                    .header("Accept", Settings.ACCEPT_HEADER_JSON)
                    .header("User-Agent", userAgent)
                    .post(formBody.build()).build();

            // Runs asynchronously, and both callbacks arrive on an OkHttp thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Nothing is cached on failure, so the next call with this token tries again.
                    LogDebug("Server registration failed:" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogDebug("Server registration complete:" + response.code());
                    // Only a successful answer is cached. Once cached, later calls with this token
                    // return early; after an error status the next call tries again.
                    if (response.isSuccessful())
                        NotificationStatus.setIsRegisteredOnServer(context, token);
                    response.close();
                }
            });

        } catch (Exception ex) {
            LogDebug("Error connection to server:" + ex.getMessage());
        }
    }

    /** Simpler way to get the debug log **/

    private static void LogDebug(String text)
    {
        Util.LogDebug(TAG, text);
    }
}
