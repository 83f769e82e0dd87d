package com.briravan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briravan.io.requestmanager.RequestManager;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import trackingserver.TrackingServer;

/**
 * Starts the stand-in tracking server on a free loopback port and points "serverHost" at it, as
 * the settings screen would; waits for Volley's answers on the main looper; reads and answers
 * the dialogs that the screens show.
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

    /** Logs "demo" in through the request layer, as the log-in screen does, and stores the user. */
    public static void login(Context context) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        RequestManager.getInstance().doRequest().login(context, "demo", "demo123", response -> done.set(true), null);
        await(done::get);
        context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).edit().putString("user", "demo").commit();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Clicks the positive button of the dialog shown last. */
    public static void clickOk() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first EditText in the dialog shown last. */
    public static EditText dialogEditText() {
        return findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lays the list out so that its rows exist. */
    public static RecyclerView layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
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
