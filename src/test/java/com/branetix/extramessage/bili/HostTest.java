package com.branetix.extramessage.bili;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that plays the phone: each test begins behind the authenticity check on a fresh host, which it stops after. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected AppHost host;

    @Before
    public void startHost() {
        host = AppHost.behindTheCheck();
    }

    @After
    public void stopHost() {
        host.stop();
    }
}
