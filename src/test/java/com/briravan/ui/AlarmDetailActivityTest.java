/*
 * Exercises AlarmDetailActivity, the screen that creates or edits one alarm for car 11. The tests
 * check what it stores under "demo_11" in default preferences and what it schedules in the shadow
 * AlarmManager. open builds and resumes the activity with the car extras and, when editing, the
 * alarm to change. The tests press the save button, answer dialogs through ServerTestSupport and
 * read the stored list back through the static getAlarms. No server runs, because saving only
 * touches local storage and alarms.
 */
package com.briravan.ui;

import static com.briravan.ServerTestSupport.clickOk;
import static com.briravan.ServerTestSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briravan.R;
import com.briravan.io.model.Alarm;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmDetailActivityTest {

    private Context context;
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The storage key starts with this user, so it must be set before the screen builds
        // "demo_11".
        context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).edit().putString("user", "demo").commit();
        alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private AlarmDetailActivity open(Alarm alarm) {
        Intent intent = new Intent(context, AlarmDetailActivity.class).putExtra("carid", 11).putExtra("carname", "Truck 11");
        if (alarm != null) {
            intent.putExtra("alarm", alarm);
        }
        // setup runs create, start and resume, so the views are ready when it returns.
        return Robolectric.buildActivity(AlarmDetailActivity.class, intent).setup().get();
    }

    @Test
    public void savesANewAlarmAfterItsChecksAndSchedulesItDaily() {
        AlarmDetailActivity activity = open(null);
        // Saving without a title shows the title error and stores nothing, so getAlarms still
        // returns null rather than an empty list.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(activity.getString(R.string.alert_message_titleerror), dialogMessage());
        assertNull(AlarmDetailActivity.getAlarms(context, "demo_11"));

        ((EditText) activity.findViewById(R.id.title_editText)).setText("Morning");
        activity.findViewById(R.id.time_button).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 5);
        clickOk();
        // The label pads both parts to two digits, while storage keeps "7:5" unpadded.
        assertEquals("07:05", ((TextView) activity.findViewById(R.id.time_label)).getText().toString());
        Button monday = activity.findViewById(R.id.mon_button);
        monday.performClick();
        // A selected day is shown by switching its button text to the primary color.
        assertEquals(activity.getColor(R.color.colorPrimary), monday.getCurrentTextColor());

        activity.findViewById(R.id.fab).performClick();
        assertEquals(activity.getString(R.string.alert_message_saveok), dialogMessage());
        List<Alarm> stored = AlarmDetailActivity.getAlarms(context, "demo_11");
        assertEquals(1, stored.size());
        assertEquals("7:5", stored.get(0).time);
        assertTrue(stored.get(0).isMonday);
        ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.getNextScheduledAlarm();
        // Repeats every 86400000 ms, one day.
        assertEquals(86400000L, scheduled.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // Confirming the save dialog closes the screen.
        clickOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editingReplacesTheStoredCopyAndItsSchedule() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("demo_11",
                "[{\"id\":5,\"title\":\"Morning\",\"time\":\"7:5\",\"isMonday\":true}]").commit();
        // Each of the two edits must replace alarm 5 rather than add a copy. Every round reopens
        // from the stored list, so the second round edits what the first one saved.
        for (String title : new String[]{"Late", "Later"}) {
            AlarmDetailActivity activity = open(AlarmDetailActivity.getAlarms(context, "demo_11").get(0));
            assertEquals("07:05", ((TextView) activity.findViewById(R.id.time_label)).getText().toString());
            ((EditText) activity.findViewById(R.id.title_editText)).setText(title);
            activity.findViewById(R.id.fab).performClick();
        }
        List<Alarm> stored = AlarmDetailActivity.getAlarms(context, "demo_11");
        assertEquals(1, stored.size());
        assertEquals("Later", stored.get(0).title);
        // The old schedule is replaced, so only one pending alarm remains after two saves.
        assertEquals(1, alarmManager.getScheduledAlarms().size());
    }
}
