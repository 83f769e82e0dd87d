/*
 * Tests FenceDetailActivity, which shows a car's position on a map and saves it as a named fence
 * under "fence_demo_11". The tests run against the tracking server with "demo" logged in. open
 * starts the screen for car 11, with a fence to show when one is given, and mapOf fetches its
 * GoogleMap. For a new fence the screen waits for the car's position from the server, then the
 * save button asks for a title in a dialog. One test feeds a position straight into the activity's
 * listener before the screen is started. Another checks that a given fence is drawn from its own
 * fields.
 */
package com.briravan.ui;

import static com.briravan.ServerTestSupport.await;
import static com.briravan.ServerTestSupport.clickOk;
import static com.briravan.ServerTestSupport.dialogEditText;
import static com.briravan.ServerTestSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.volley.Response;
import com.briravan.R;
import com.briravan.ServerTestSupport;
import com.briravan.io.model.Fence;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class FenceDetailActivityTest {

    private Context context;
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ServerTestSupport.startServer(context);
        ServerTestSupport.login(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FenceDetailActivity open(Fence fence) {
        Intent intent = new Intent(context, FenceDetailActivity.class).putExtra("carid", 11).putExtra("carname", "Truck 11");
        if (fence != null) {
            intent.putExtra("fence", fence);
        }
        return Robolectric.buildActivity(FenceDetailActivity.class, intent).setup().get();
    }

    private static GoogleMap mapOf(FenceDetailActivity activity) {
        AtomicReference<GoogleMap> ready = new AtomicReference<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready::set);
        return ready.get();
    }

    @Test
    public void newFenceIsSavedAtTheCarsPositionWithATitle() throws Exception {
        FenceDetailActivity activity = open(null);
        GoogleMap map = mapOf(activity);
        // A marker appears once the position answer arrives, and the camera is moved to it.
        await(() -> !map.getMarkers().isEmpty());
        assertEquals(-34.596, map.getCameraPosition().target.latitude, 1e-9);

        activity.findViewById(R.id.fab).performClick();
        // A title of only spaces counts as empty, so nothing is stored and getFences stays null.
        dialogEditText().setText("  ");
        clickOk();
        assertEquals(activity.getString(R.string.alert_message_emptyfield), dialogMessage());
        assertNull(FenceDetailActivity.getFences(context, "fence_demo_11"));

        activity.findViewById(R.id.fab).performClick();
        dialogEditText().setText("Depot");
        clickOk();
        assertEquals(activity.getString(R.string.alert_message_saveok), dialogMessage());
        List<Fence> fences = FenceDetailActivity.getFences(context, "fence_demo_11");
        assertEquals("Depot", fences.get(0).title);
        // Saving gives the new fence an id.
        assertNotNull(fences.get(0).id);
        // The saved coordinates are the car position received from the server.
        assertEquals(-34.596, fences.get(0).latitude, 1e-9);
        assertEquals(-58.372, fences.get(0).longitude, 1e-9);
        clickOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void positionBeforeTheMapIsReadyIsKeptForTheSave() throws Exception {
        Intent intent = new Intent(context, FenceDetailActivity.class).putExtra("carid", 11).putExtra("carname", "Truck 11");
        // Only create runs here, so the screen has not been started or resumed.
        FenceDetailActivity activity = Robolectric.buildActivity(FenceDetailActivity.class, intent).create().get();
        // mListener is private, so reflection is used to hand it a position answer directly.
        Field listener = FenceDetailActivity.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((Response.Listener<JSONObject>) listener.get(activity)).onResponse(new JSONObject("{\"success\":true,\"data\":[{\"la\":1.5,\"lo\":2.5}]}"));
        Field lat = FenceDetailActivity.class.getDeclaredField("lat");
        lat.setAccessible(true);
        // The latitude is kept in the lat field for a later save, even though the screen was never
        // started.
        assertEquals(1.5, (Double) lat.get(activity), 1e-9);
    }

    @Test
    public void savedFenceIsShownWithoutARequest() throws Exception {
        Fence fence = new Fence();
        fence.id = 7L;
        fence.title = "Depot";
        fence.latitude = -34.5;
        fence.longitude = -58.5;
        FenceDetailActivity activity = open(fence);
        // A given fence is only shown, so the save button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        GoogleMap map = mapOf(activity);
        // The pause and the idle let any map work posted to the main looper finish before the
        // markers are counted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The single marker carries the given fence's title and position.
        assertEquals(1, map.getMarkers().size());
        assertEquals("Depot", map.getMarkers().get(0).getTitle());
        assertEquals(-58.5, map.getMarkers().get(0).getPosition().longitude, 1e-9);
    }
}
