/*
 * Drives LoginActivity under Robolectric and checks three things. A login with the password field
 * left blank shows the empty-field alert. A filled form opens CarListActivity and stores the user
 * name in the Q3smartPreferences shared preferences. The settings button changes the stored server
 * host only after the settings password is given. Only the login test starts a TrackingServer on
 * loopback, so tearDown stops one only when it exists.
 */
package com.briravan.ui;

import static com.briravan.ServerTestSupport.await;
import static com.briravan.ServerTestSupport.clickOk;
import static com.briravan.ServerTestSupport.dialogEditText;
import static com.briravan.ServerTestSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.briravan.GlobalParams;
import com.briravan.R;
import com.briravan.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private TrackingServer server;
    /**
     * Read-only here: the tests use it to see what LoginActivity wrote under the keys "user" and
     * "serverHost".
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Null in settingsPasswordGuardsTheServerHost, which never starts a server.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void logsInToTheCarListAndRefusesAnEmptyField() throws Exception {
        server = ServerTestSupport.startServer(RuntimeEnvironment.getApplication());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.user_edittext)).setText("demo");
        activity.findViewById(R.id.login_button).performClick();
        // Only the user name is filled so far, so this click must stop at the empty-field alert
        // and start nothing.
        assertEquals(activity.getString(R.string.alert_message_emptyfield), dialogMessage());

        ((EditText) activity.findViewById(R.id.password_edittext)).setText("demo123");
        activity.findViewById(R.id.login_button).performClick();
        // The next screen only follows the server's answer, so the test waits for it.
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("demo", prefs.getString("user", null));
    }

    @Test
    public void settingsPasswordGuardsTheServerHost() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No settings change has happened yet, so the activity's own startup must already have
        // stored HOST_DEFAULT.
        assertEquals(GlobalParams.HOST_DEFAULT, prefs.getString("serverHost", null));

        activity.findViewById(R.id.settings_button).performClick();
        dialogEditText().setText("wrong");
        clickOk();
        assertEquals(activity.getString(R.string.alert_message_wrongpassword), dialogMessage());
        // A wrong settings password leaves the host exactly as it was.
        assertEquals(GlobalParams.HOST_DEFAULT, prefs.getString("serverHost", null));

        activity.findViewById(R.id.settings_button).performClick();
        // The right password leads to a second dialog asking for the host, hence the two OK clicks
        // that follow.
        dialogEditText().setText(GlobalParams.PASS_SETTINGS);
        clickOk();
        dialogEditText().setText("http://127.0.0.1:8080");
        clickOk();
        assertEquals("http://127.0.0.1:8080", prefs.getString("serverHost", null));
        // Saving a new host must not open any other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
