/*
 * Covers the app's start chain through the host: the launcher passes through the logo video to the
 * chat's first message. A second test checks that a timed toast requested off the main thread
 * still appears.
 */
package com.branetix.extramessage.bili.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.logo.VideoLogoActivity;
import com.branetix.extramessage.bili.util.ToastUtil;

import java.util.Arrays;

import org.junit.Test;

public class StartChainTest extends HostTest {
    @Test
    public void launcherLeadsThroughSplashAndLogoVideoToTheChat() {
        host.launch();
        // Each step gets its own eight-second wait.
        host.waitFor(VideoLogoActivity.class, 8000);
        host.waitFor(ChatActivity.class, 8000);
        host.waitUntil("the first message", () -> host.texts().contains("你好，请问是周老师吗？"), 10000);
    }

    /** The crash handler's timed toast, asked for on the thread that failed, shows on the main thread. */
    @Test
    public void aTimedToastFromAWorkerThreadShows() throws Exception {
        // A one-element array lets the worker's handler record an uncaught throwable for the
        // assertion below.
        final Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> ToastUtil.showToast("Error: 程序异常", 1200));
        worker.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        worker.start();
        worker.join();
        // Settling runs the work queued on the main thread, which is where the toast is shown.
        host.settle();
        assertNull(thrown[0]);
        assertEquals(Arrays.asList("Error: 程序异常"), host.newToasts());
    }
}
