/*
 * Runs the Python server script as a child process and copies every line it prints into output
 * from a daemon reader thread. start returns only after a line beginning "listening" appears. stop
 * kills the process and waits for it to end; a later start replaces process. smsCode searches the
 * kept lines for SMS entries.
 */
package com.torlefen.neighbour;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts and stops the stand-in server, stubs/neighbour_server.py, and keeps what it prints. */
class StubServer {
    static Process process;
    static final List<String> output = new CopyOnWriteArrayList<>();

    static void start() throws Exception {
        // stderr is merged into stdout so one reader sees everything; python3 must be on the path,
        // and the relative script path needs the project root as the working directory.
        process = new ProcessBuilder("python3", "stubs/neighbour_server.py").redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        CountDownLatch ready = new CountDownLatch(1);
        Thread thread = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null;) {
                    output.add(line);
                    // The listening line releases the latch; reading goes on so later lines, such
                    // as SMS codes, are kept.
                    if (line.startsWith("listening"))
                        ready.countDown();
                }
            } catch (Exception e) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        // Fails the calling test if no listening line arrives within 20 seconds.
        assertTrue("the stub server did not start", ready.await(20, TimeUnit.SECONDS));
    }

    static void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }

    /** The code the stub's SMS stand-in printed last for that mobile. */
    static String smsCode(String mobile) {
        String code = null;
        for (String line : output)
            if (line.startsWith("SMS " + mobile + " "))
                code = line.substring(line.lastIndexOf(' ') + 1);
        return code;
    }
}
