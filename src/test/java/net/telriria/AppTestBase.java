/*
 * Shared Robolectric harness. One MockWebServer starts when the class loads, answers every request
 * with sServerStatus, and drops connections while sServerReachable is false. Its URL is placed in
 * the registration.url property before any test runs. Logs and server switches reset before each
 * test. After each test, listeners other than the activities' wrappers leave
 * ActivityLifeCycleManager, whose static set would otherwise carry them into the next test.
 */
package net.telriria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.telriria.skeleton.common.AppActivity;
import net.telriria.skeleton.lifecycle.ActivityLifeCycleListener;
import net.telriria.skeleton.lifecycle.ActivityLifeCycleManager;
import net.telriria.skeleton.notifications.NotificationStatus;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric, with the registration server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The registration server that Settings.REGISTRATION_URL points at; drops connections while unreachable. */
    protected static final MockWebServer SERVER = startServer();
    /**
     * Volatile because the server's own threads read these while tests write them.
     */
    protected static volatile boolean sServerReachable = true;
    protected static volatile int sServerStatus = 200;

    private static MockWebServer startServer() {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets the current status and an empty JSON object body, whatever
                // its path.
                return new MockResponse().setResponseCode(sServerStatus).setBody("{}");
            }

            @Override
            public MockResponse peek() {
                // Consulted as each connection opens. DISCONNECT_AT_START closes the connection
                // before any request is read, which the app sees as an unreachable server.
                return new MockResponse().setSocketPolicy(sServerReachable ? SocketPolicy.KEEP_OPEN : SocketPolicy.DISCONNECT_AT_START);
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            // Fails class loading outright, because no test here can run without the server.
            throw new IllegalStateException(e);
        }
        System.setProperty("registration.url", server.url("/api/app/gcm").toString());
        return server;
    }

    @Before
    public void clearLogs() {
        ShadowLog.clear();
        sServerReachable = true;
        sServerStatus = 200;
    }

    /** The wrappers that the activities load register for good; plugins and a test's own listeners go. */
    @After
    public void removeListeners() {
        Set<ActivityLifeCycleListener> listeners = ReflectionHelpers.getStaticField(ActivityLifeCycleManager.class, "sListeners");
        // Matches by class-name suffix, so every package's ActivityLifeCycleWrapper$Listener
        // stays. removeIf needs the static set to be mutable.
        listeners.removeIf(listener -> !listener.getClass().getName().endsWith(".ActivityLifeCycleWrapper$Listener"));
    }

    protected static AppActivity startGame() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages logged under a tag, e.g. "native" for what reached the game. */
    protected static List<String> logs(String tag) {
        // Idles first so log calls still queued on the main thread are counted.
        idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /** The last line that the game logged on getting a plugin's answer. */
    protected static String lastGameLine() {
        List<String> game = logs("native");
        // Throws if nothing was logged under "native".
        return game.get(game.size() - 1);
    }

    /** The key, value pairs that the game hands a plugin. */
    protected static Hashtable<String, String> info(String... pairs) {
        Hashtable<String, String> info = new Hashtable<>();
        // Expects an even count; a lone final key would read past the end of the array.
        for (int i = 0; i < pairs.length; i += 2)
            info.put(pairs[i], pairs[i + 1]);
        return info;
    }

    /** Checks the values of the named fields: name, value, name, value... */
    protected static void assertFields(JSONObject json, String... pairs) throws JSONException {
        for (int i = 0; i < pairs.length; i += 2)
            assertEquals(pairs[i], pairs[i + 1], json.getString(pairs[i]));
    }

    /** The next registration posted to the server with this token, or null after a few seconds without. */
    protected static RecordedRequest awaitRegistration(String token) throws InterruptedException {
        // Requests without the token are taken and dropped. Each wait lasts up to 5 s, so null
        // comes only after 5 s with no request at all.
        for (RecordedRequest request; (request = SERVER.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            // The body is cloned because reading a buffer consumes it. The token is matched with &
            // on both sides, so a token that is a prefix of another does not match.
            if (request.getBody() != null && request.getBody().clone().readUtf8().contains("&nid=" + token + "&"))
                return request;
        }
        return null;
    }

    /** Waits until the server's answer for this token is stored. */
    protected static void awaitStored(Context context, String token) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about 5 s in all. It returns quietly if the answer
        // never arrives, leaving the caller's assertions to fail.
        for (int i = 0; i < 100 && !NotificationStatus.isRegisteredOnServer(context, token); i++)
            Thread.sleep(50);
    }

    /** The device starts the next service that the app asked for; returns its intent. */
    protected static Intent startNextService() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Builds the service from the class named in the intent, then runs onCreate and
        // onStartCommand with flags 0 and start id 1, as the system would.
        Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                .create().startCommand(0, 1);
        return intent;
    }
}
