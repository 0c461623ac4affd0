/*
 * Checks what RemoteRegistrar sends to the registration server that the base class records,
 * including the form body, the path and the headers. It also checks that a token is sent only once
 * and then remembered, and that null sends nothing. A failing or unreachable server must leave
 * nothing stored, so the next call tries again. Registration runs off the calling thread, so the
 * tests wait on the recorded request, on the stored token, or on the class's own log lines through
 * awaitAnswers.
 */
package net.telriria.skeleton.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.TimeZone;

import net.telriria.AppTestBase;
import net.telriria.skeleton.common.AppActivity;
import net.telriria.skeleton.common.DeviceUuidFactory;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class RemoteRegistrarTest extends AppTestBase {

    @Test
    public void postsTheFormOnceForEachToken() throws Exception {
        AppActivity game = startGame();
        RemoteRegistrar.registerToken(game, "token-a");

        RecordedRequest request = awaitRegistration("token-a");
        String hid = new DeviceUuidFactory(game).getDeviceUuid().toString();
        // The zone offset is sent in seconds: a zone two hours ahead of UTC gives 7200000 / 1000 =
        // 7200.
        int tz = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        assertEquals("/api/app/gcm", request.getPath());
        // The body is form-encoded in a fixed field order, so the space between manufacturer and
        // model appears as %20; a manufacturer X and model Y give dev=X%20Y.
        assertEquals("app_id=telriria-game&platform=android&hid=" + hid + "&nid=token-a&pak=net.telriria.wordswipe"
                + "&ver=1.0.0&build=1&dev=" + (Build.MANUFACTURER + "%20" + Build.MODEL) + "&tz=" + tz,
                request.getBody().readUtf8());
        assertEquals(Settings.ACCEPT_HEADER_JSON, request.getHeader("Accept"));
        assertEquals("Game/1.0.0 (android " + Build.VERSION.RELEASE + ")", request.getHeader("User-Agent"));

        // The token is stored only after the server's answer, so it must be awaited before it is
        // read.
        awaitStored(game, "token-a");
        assertEquals("token-a", NotificationStatus.getToken(game));
        // A second call with the stored token is only logged as already registered; token-b is
        // new, so it is sent.
        RemoteRegistrar.registerToken(game, "token-a");
        RemoteRegistrar.registerToken(game, "token-b");
        // The regex keeps only the nid value: a body containing "&nid=token-b&pak=" gives
        // "token-b".
        assertEquals("token-b", awaitRegistration("token-b").getBody().readUtf8().replaceAll(".*nid=([^&]*).*", "$1"));
        assertTrue(logs("RemoteRegistrar").contains("already registered"));
    }

    @Test
    public void aNullTokenSendsNothing() throws Exception {
        AppActivity game = startGame();
        RemoteRegistrar.registerToken(game, null);

        assertTrue(logs("RemoteRegistrar").contains("registerToken - null"));
        // No request may carry the literal string "null" as its token.
        assertNull(awaitRegistration("null"));
    }

    /** Waits until each registration that started has had the server's answer or failed. */
    private static void awaitAnswers() throws InterruptedException {
        // The loop polls at most 100 times 50 ms, about five seconds, until every "starting
        // registration" line has a matching "Server registration" answer line.
        for (int i = 0; i < 100 && count("starting registration") > count("Server registration"); i++)
            Thread.sleep(50);
    }

    /**
     * Counts RemoteRegistrar's log lines that begin with the given text.
     */
    private static long count(String start) {
        return logs("RemoteRegistrar").stream().filter(m -> m.startsWith(start)).count();
    }

    @Test
    public void anUnreachableOrFailingServerStoresNothingAndTheNextCallSendsAgain() throws Exception {
        AppActivity game = startGame();
        // With the server unreachable, the call fails before any answer arrives, and the token
        // must not be marked as registered.
        sServerReachable = false;
        RemoteRegistrar.registerToken(game, "token-c");
        awaitAnswers();
        assertFalse(NotificationStatus.isRegisteredOnServer(game, "token-c"));

        sServerReachable = true;
        // A 500 answer must leave the token unstored as well. If it were stored, the call with
        // status 200 would be skipped as already registered, and the last awaitRegistration would
        // get nothing.
        sServerStatus = 500;
        RemoteRegistrar.registerToken(game, "token-c");
        assertNotNull(awaitRegistration("token-c"));
        // The request arrives before its answer is logged, so waiting for the answers keeps the
        // failed call from overlapping the next one.
        awaitAnswers();
        sServerStatus = 200;
        RemoteRegistrar.registerToken(game, "token-c");
        assertNotNull(awaitRegistration("token-c"));
    }
}
