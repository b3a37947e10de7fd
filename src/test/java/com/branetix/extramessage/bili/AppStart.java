package com.branetix.extramessage.bili;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): opens the launcher behind the check with the stand-in server and plays
 * the script named by -Dstart.script (default: the chapter 1 sample), printing each step and writing a
 * screenshot per step into -Dstart.shots (default target/start). Not a test: surefire's patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        File script = new File(System.getProperty("start.script", "src/test/resources/start/chapter1.txt"));
        File shots = new File(System.getProperty("start.shots", "target/start"));
        // the console is surefire's stdout; the same transcript goes to <shots>/transcript.txt
        shots.mkdirs();
        final OutputStream file = new FileOutputStream(new File(shots, "transcript.txt"));
        PrintStream out = new PrintStream(new ByteArrayOutputStream() {
            @Override
            public void flush() throws IOException {
                System.out.print(new String(toByteArray(), StandardCharsets.UTF_8));
                writeTo(file);
                reset();
            }
        }, true, "UTF-8");
        AppHost host = AppHost.behindTheCheck();
        try {
            host.launch();
            host.run(Files.readAllLines(script.toPath(), StandardCharsets.UTF_8), out, shots);
        } finally {
            host.stop();
            out.flush();
            file.close();
        }
    }
}
