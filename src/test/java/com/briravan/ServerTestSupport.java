package com.briravan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import trackingserver.TrackingServer;

/**
 * Starts the stand-in tracking server on a free loopback port and points "serverHost" at it, as
 * the settings screen would; waits for Volley's answers on the main looper.
 */
public final class ServerTestSupport {

    private ServerTestSupport() {
    }

    public static TrackingServer startServer(Context context) throws IOException {
        TrackingServer server = new TrackingServer(0, Paths.get("stubs/trackingserver/tracking-data.txt"));
        context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).edit()
                .putString("serverHost", "http://127.0.0.1:" + server.getPort()).commit();
        return server;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
