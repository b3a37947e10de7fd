package com.branetix.extramessage.bili;

import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.define.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A test that plays the phone: each test begins behind the authenticity check on a fresh host, which it stops after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // text and layout measured as the phone (and the start) measure them
public abstract class HostTest {
    protected AppHost host;

    @Before
    public void startHost() {
        host = AppHost.behindTheCheck();
    }

    /** A new player's first start: the launcher leads to the chat, whose first-run guide the player taps away. */
    protected void startAtTheChat() {
        host.launch().waitFor(ChatActivity.class, 20000);
        host.waitUntil("the guide", () -> host.shows("iv_guide"), 5000).tap("iv_guide");
    }

    /** Waits for a sign-in to end: the account's token is kept. */
    protected void waitForTheSignIn() {
        host.waitUntil("the sign-in", () -> !PrefsStore.getString("user_token", "").isEmpty(), 10000);
    }

    @After
    public void stopHost() {
        host.stop();
    }
}
