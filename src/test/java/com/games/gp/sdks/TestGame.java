/*
 * Drives the game under Robolectric. start builds the launcher, follows the intent it fires into
 * SDKMainActivity, and idles the main looper. await alternates looper idling with real sleeps, so
 * both posted tasks and background threads make progress. Standard output is captured line by line
 * into unity, which heard polls. startServer runs ApiServer.java in a separate JVM on a free port
 * and keeps the process in one static field, so stopServer must run before the next startServer.
 */
package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.shell.ShellMainActivity;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as Android does (the launcher, then the activity it opens), runs the main
 * looper while background work goes on, runs the stand-in server, and keeps what Unity hears.
 */
public class TestGame {
    /** Each UnitySendMessage line, "object.method(message)". */
    public static final List<String> unity = Collections.synchronizedList(new ArrayList<>());
    private static Process server;

    static {
        // The real stream is kept so captured lines are still echoed to the console.
        PrintStream out = System.out;
        // The autoflush PrintStream flushes on each println, so a flush carries whole lines; they
        // are split on newlines, blank ones are dropped, and the buffer is reset so no line is
        // added twice.
        System.setOut(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void flush() {
                for (String line : toString().split("\n")) {
                    if (!line.isEmpty()) {
                        unity.add(line);
                        out.println(line);
                    }
                }
                reset();
            }
        }, true));
    }

    /** The game started against that server address ("http://127.0.0.1:1" reaches nothing). */
    public static SDKMainActivity start(String serverAddress) {
        // Set before either activity is built, so setup already sees this address.
        DataCenter.serverControl.put("serverAddress", serverAddress);
        ShellMainActivity shell = Robolectric.buildActivity(ShellMainActivity.class).setup().get();
        // The launcher only fires an intent, which Robolectric records instead of starting, so the
        // game activity is built here with that same intent.
        Intent intent = shadowOf(shell).getNextStartedActivity();
        SDKMainActivity game = Robolectric.buildActivity(SDKMainActivity.class, intent).setup().get();
        // A short idle runs the tasks the activity posted during setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return game;
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    public static boolean await(BooleanSupplier condition, int seconds) {
        // Twenty steps per second: 10 seconds gives 200 tries. Each step advances the looper clock
        // 50 ms and then sleeps 50 ms of real time.
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early as a failure.
                return false;
            }
        }
        // One last check after the loop; with seconds at zero or below, this is the only check.
        return condition.getAsBoolean();
    }

    /** Waits for Unity to hear that line. */
    public static boolean heard(String line, int seconds) {
        return await(() -> unity.contains(line), seconds);
    }

    /** Starts the stand-in server with these files; returns its address. */
    public static String startServer(String adConfig, String promotions) throws Exception {
        int port;
        // Port 0 lets the OS pick a free port, which is read and released before the server binds
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The server source file runs directly with the test JVM's own java launcher, with stderr
        // merged into stdout.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ApiServer.java",
                "" + port, adConfig, promotions, "stubs/server/img").redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // Blocks until the server prints a line containing listening, or its output ends, so no
        // request goes out before it is ready.
        while ((line = reader.readLine()) != null && !line.contains("listening")) {
        }
        // A daemon thread reads the rest of the output so the server never stalls on a full pipe,
        // and the thread does not keep the JVM alive.
        Thread drain = new Thread(() -> reader.lines().count());
        drain.setDaemon(true);
        drain.start();
        return "http://127.0.0.1:" + port;
    }

    public static void stopServer() {
        if (server != null) {
            server.destroy();
            // Waiting for exit frees the port before anything else starts a server.
            server.onExit().join();
            server = null;
        }
    }
}
