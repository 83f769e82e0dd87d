/*
 * Runs MapsActivity for car 11 under Robolectric, logged in against a local TrackingServer, with
 * the GoogleMap from this project's SupportMapFragment in place of a real map. It checks four
 * things: the live marker and its info text, that the polling thread ends when the screen pauses,
 * that an answer fed to a merely created activity keeps the play button hidden, and that a history
 * range draws a three-point track. Playback of that track must end at the last position. setUp
 * waits until a first marker is drawn, and tearDown interrupts the polling thread before stopping
 * the server.
 */
package com.briravan.ui;

import static com.briravan.ServerTestSupport.await;
import static com.briravan.ServerTestSupport.clickOk;
import static com.briravan.ServerTestSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.briravan.R;
import com.briravan.ServerTestSupport;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private TrackingServer server;
    /**
     * Kept so a test can drive the lifecycle itself, as pollingStopsWhenTheScreenPauses does with
     * pause().
     */
    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;
    /**
     * The fragment's single map; every marker, polyline and camera check reads it.
     */
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = ServerTestSupport.startServer(context);
        ServerTestSupport.login(context);
        // The car name passed here is what the live marker's title is expected to be.
        Intent intent = new Intent(context, MapsActivity.class).putExtra("carid", 11).putExtra("carname", "Truck 11");
        controller = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        activity = controller.get();
        AtomicReference<GoogleMap> ready = new AtomicReference<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready::set);
        // SupportMapFragment's getMapAsync calls back before returning, so ready already holds the
        // map when read here.
        map = ready.get();
        // The first position answer arrives off the main flow, so each test begins only once it
        // has been drawn.
        await(() -> !map.getMarkers().isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        // The screen polls until its thread is interrupted; no later test should get its answers.
        poller().interrupt();
        server.stop();
    }

    /**
     * Reads MapsActivity's private pollingThread by reflection. It returns whatever thread the
     * activity holds at the time of the call.
     */
    private Thread poller() throws Exception {
        Field poller = MapsActivity.class.getDeclaredField("pollingThread");
        poller.setAccessible(true);
        return (Thread) poller.get(activity);
    }

    /**
     * Fills one date-time field through its two pickers. Year and month are fixed at 2026 and
     * index 11, which DatePickerDialog counts from zero. For example, day 1, hour 8, minute 4
     * gives the 08:04:00 text checked in the history test.
     */
    private void pickDateTime(View field, int day, int hour, int minute) {
        field.performClick();
        // Idling the main looper runs what the click posted, so the date dialog is the latest
        // dialog when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 11, day);
        clickOk();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        // Accepting the time dialog is what writes the combined text into the field.
        clickOk();
    }

    @Test
    public void livePositionIsDrawnAndItsStatusShown() {
        // The marker drawn for the live position that setUp waited for.
        Marker car = map.getMarkers().get(0);
        assertEquals(-34.596, car.getPosition().latitude, 1e-9);
        assertEquals("Truck 11", car.getTitle());
        // The icon must carry a 50-pixel-wide bitmap rather than a default pin, whose bitmap would
        // be null.
        assertEquals(50, car.getIcon().bitmap.getWidth());
        // The camera is expected to be centred on the car's longitude.
        assertEquals(-58.372, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
        // With no history drawn, the play button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.play_button).getVisibility());

        activity.findViewById(R.id.info_button).performClick();
        // Each field sits on its own line; the address is empty here.
        assertEquals("Time:2026-12-01 08:15:00\nSpeed:0km/h\nLat:-34.596 Lon:-58.372\nAddress:\nStatus:Parked", dialogMessage());
    }

    @Test
    public void pollingStopsWhenTheScreenPauses() throws Exception {
        // Taken before pausing; join then waits up to five seconds for the thread to end.
        Thread poller = poller();
        controller.pause();
        poller.join(5000);
        assertFalse(poller.isAlive());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void positionBeforeTheMapIsReadyIsDropped() throws Exception {
        // Built with create() only, unlike setUp's activity, which went through setup().
        MapsActivity early = Robolectric.buildActivity(MapsActivity.class, activity.getIntent()).create().get();
        Field listener = MapsActivity.class.getDeclaredField("mListener");
        // An empty successful answer is handed straight to the private Volley listener, with no
        // server call.
        listener.setAccessible(true);
        ((Response.Listener<JSONObject>) listener.get(early)).onResponse(new JSONObject("{\"success\":true,\"data\":[]}"));
        // The call must return without error and leave the play button hidden.
        assertEquals(View.GONE, early.findViewById(R.id.play_button).getVisibility());
    }

    /**
     * Under the ar qualifier, the from-field text must still match the ASCII digits asserted
     * below.
     */
    @Test
    @Config(qualifiers = "ar")
    public void historyRangeDrawsItsTrackAndPlaysItBack() throws Exception {
        activity.findViewById(R.id.history_button).performClick();
        // OK with both fields empty must give the empty-field alert.
        clickOk();
        assertEquals(activity.getString(R.string.alert_message_emptyfield), dialogMessage());

        activity.findViewById(R.id.history_button).performClick();
        // The from and to fields live in this dialog, not in the activity, so they are looked up
        // through it.
        Dialog dates = ShadowDialog.getLatestDialog();
        pickDateTime(dates.findViewById(R.id.from_edittext), 1, 8, 4);
        // The range spans 08:04 to 08:16; the server keeps positions whose time string lies
        // between the two bounds inclusive.
        pickDateTime(dates.findViewById(R.id.to_edittext), 1, 8, 16);
        assertEquals("2026-12-01 08:04:00", ((EditText) dates.findViewById(R.id.from_edittext)).getText().toString());
        // button1 is the dialog's positive button.
        dates.findViewById(android.R.id.button1).performClick();
        // The history answer arrives off the main flow, so the test waits for exactly one polyline
        // holding three points.
        await(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == 3);
        assertEquals(2, map.getMarkers().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_button).getVisibility());

        activity.findViewById(R.id.play_button).performClick();
        // Playback advances on the main looper, so seven seconds of looper time are run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The marker added last is taken as the one being played back.
        Marker played = map.getMarkers().get(map.getMarkers().size() - 1);
        // Playback must end on the last point's time, at the live position within 1e-4 degrees.
        assertEquals("2026-12-01 08:15:00", played.getTitle());
        assertEquals(-34.596, played.getPosition().latitude, 1e-4);
        assertEquals(-58.372, played.getPosition().longitude, 1e-4);
        assertTrue(played.isVisible());
    }
}
