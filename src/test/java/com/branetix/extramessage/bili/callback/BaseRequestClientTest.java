/*
 * Sends a PictureRecordsRequest to the host's server with the local player's token swapped in, and
 * pumps the main looper until its listener answers. CallTokenInvalidedEvent posts are counted on
 * the default EventBus. The test shows that the server's token error raises the event only when a
 * non-empty local token was sent.
 */
package com.branetix.extramessage.bili.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branetix.extramessage.bili.AppHost;
import com.branetix.extramessage.bili.busevents.CallTokenInvalidedEvent;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.request.PictureRecordsRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestClientTest {
    private final AppHost host = AppHost.behindTheCheck();
    private final PlayerUserInfo player = GameManager.INSTANCE.getLocalPlayerInfo();
    /**
     * The original token is kept here so that stop can restore it.
     */
    private final String token = player.getToken();
    private final Counter invalidated = new Counter();

    public static class Counter {
        final AtomicInteger events = new AtomicInteger();

        @Subscribe
        public void on(CallTokenInvalidedEvent event) {
            events.incrementAndGet();
        }
    }

    /**
     * Unregistering and restoring the token come before stopping the host, so no later test
     * inherits the subscriber or the changed token.
     */
    @After
    public void stop() {
        EventBus.getDefault().unregister(invalidated);
        player.setToken(token);
        host.stop();
    }

    /** Sends a request with the given local token and returns once the answer is delivered. */
    private void requestWithToken(String localToken) throws InterruptedException {
        player.setToken(localToken);
        // The one-element flag is set by either callback, so a failure answer also ends the wait.
        final boolean[] done = {false};
        PictureRecordsRequest request = new PictureRecordsRequest();
        request.setListener(new ResponseListener.SimpleResponseListener() {
            public void onSuccess(ApiResponse response) { done[0] = true; }
            public void onFailure(ApiResponse response) { done[0] = true; }
        });
        request.get();
        // Polls for up to 500 rounds of 10 ms, about five seconds, idling the main looper each
        // time so callbacks posted there can run.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done[0]);
    }

    @Test
    public void theServersTokenErrorPostsTheInvalidationOnlyWhileLoggedIn() throws InterruptedException {
        EventBus.getDefault().register(invalidated);
        // An empty token counts as logged out, so the server's token error must post nothing.
        requestWithToken("");
        assertEquals(0, invalidated.events.get());
        requestWithToken("stale-token");
        assertEquals(1, invalidated.events.get());
        // Both requests reached the server, so the earlier zero comes from the client's check and
        // not from a skipped request.
        assertEquals(2, host.server.requests("/extramessage/picture_records"));
    }
}
