/*
 * Tests CarListActivity against the tracking server's car groups after logging in as "demo". setUp
 * waits until the list shows five rows, two group headers and three cars, before any test runs.
 * rowText lays the list out and reads a row's title. chooseAction clicks the row of a named car,
 * then the item at a given index in the action dialog that opens. The tests cover collapsing a
 * group, the screen an action opens with its extras, and a command that takes a value.
 */
package com.briravan.ui;

import static com.briravan.ServerTestSupport.await;
import static com.briravan.ServerTestSupport.clickOk;
import static com.briravan.ServerTestSupport.dialogEditText;
import static com.briravan.ServerTestSupport.dialogMessage;
import static com.briravan.ServerTestSupport.layOut;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briravan.R;
import com.briravan.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class CarListActivityTest {

    private TrackingServer server;
    private CarListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = ServerTestSupport.startServer(context);
        ServerTestSupport.login(context);
        activity = Robolectric.buildActivity(CarListActivity.class).setup().get();
        list = activity.findViewById(R.id.content_recyclerview);
        // Five rows are North fleet with two cars and South fleet with one, each group under its
        // header.
        await(() -> list.getAdapter().getItemCount() == 5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String rowText(int position) {
        // Laying out again each time makes sure a holder exists for the position after the adapter
        // changes.
        return ((TextView) layOut(list).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title_textview)).getText().toString();
    }

    private void chooseAction(String car, int action) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rowText(i).equals(car)) {
                // The loop has no break, and car names are distinct in this data, so one row is
                // clicked.
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
    }

    @Test
    public void groupCollapsesAndExpands() {
        // Headers show the group name with its car count, and North fleet's cars take rows 1 and
        // 2, so South fleet is row 3.
        assertEquals("North fleet (2)", rowText(0));
        assertEquals("Truck 11", rowText(1));
        assertEquals("South fleet (1)", rowText(3));

        // Clicking a header hides its cars: five rows drop to three and South fleet moves to row
        // 1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("South fleet (1)", rowText(1));

        // The list is laid out again after the collapse before the header is clicked once more,
        // which brings its rows back.
        layOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Van 12", rowText(2));
    }

    @Test
    public void carActionOpensItsScreenWithExtras() {
        // Action index 1 opens the alarm list for the chosen car, with its id and name as extras.
        chooseAction("Bus 21", 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(21, next.getIntExtra("carid", 0));
        assertEquals("Bus 21", next.getStringExtra("carname"));
    }

    @Test
    public void commandWithValueIsSentAndAnswered() throws Exception {
        // Action 6 asks for a value, and OK with the field empty shows the empty-field message and
        // sends nothing.
        chooseAction("Truck 11", 6);
        clickOk();
        assertEquals(activity.getString(R.string.alert_message_emptyfield), dialogMessage());

        chooseAction("Truck 11", 6);
        dialogEditText().setText("90");
        clickOk();
        await(() -> !server.getCommands().isEmpty());
        // The typed value 90 ends the recorded command line, after the car id.
        assertEquals("demo 0 11 90", server.getCommands().get(0));
        // The "Command sent" dialog appears only once the server answers, so it is awaited as
        // well.
        await(() -> dialogMessage().equals("Command sent"));
    }
}
