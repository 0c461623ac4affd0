package net.telriria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.telriria.skeleton.common.AppActivity;
import net.telriria.skeleton.lifecycle.ActivityLifeCycleListener;
import net.telriria.skeleton.lifecycle.ActivityLifeCycleManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric, with the registration server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The registration server that Settings.REGISTRATION_URL points at; drops connections while unreachable. */
    protected static final MockWebServer SERVER = startServer();
    protected static volatile boolean sServerReachable = true;

    private Set<ActivityLifeCycleListener> mListeners;

    private static MockWebServer startServer() {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return sServerReachable ? new MockResponse().setBody("{}")
                        : new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("registration.url", server.url("/api/app/gcm").toString());
        return server;
    }

    @Before
    public void rememberListeners() {
        ShadowLog.clear();
        sServerReachable = true;
        mListeners = new LinkedHashSet<>(listeners());
    }

    /** Listeners that a test's plugins added stay out of the next test. */
    @After
    public void restoreListeners() {
        listeners().retainAll(mListeners);
    }

    private static Set<ActivityLifeCycleListener> listeners() {
        return ReflectionHelpers.getStaticField(ActivityLifeCycleManager.class, "sListeners");
    }

    protected static AppActivity startGame() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages logged under a tag, e.g. "native" for what reached the game. */
    protected static List<String> logs(String tag) {
        idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /** The next form posted to the registration server with this token. */
    protected static String awaitRegistration(String token) throws InterruptedException {
        for (RecordedRequest request; (request = SERVER.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            String form = request.getBody().readUtf8();
            if (form.contains("&nid=" + token + "&"))
                return form;
        }
        return null;
    }
}
