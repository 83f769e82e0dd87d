/*
 * Checks that a fired daily alarm reaches the tracking server only when the stored alarm is
 * enabled for the current weekday, and that boot, clock and time-zone broadcasts put a registered
 * alarm back into the AlarmManager. Both tests work through Robolectric's shadow AlarmManager:
 * SimpleAlarmManager schedules a PendingIntent, the test fires or inspects it, and the main looper
 * is drained so the receiver runs. The first test needs a running server and a logged-in "demo"
 * user because the receiver sends its command through the request layer. The second needs no
 * server because it only reads the saved intent.
 */
package com.briravan.io.receiver;

import static com.briravan.ServerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.briravan.ServerTestSupport;
import com.briravan.toolbox.SimpleAlarmManager;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * Indexed 0 to 6 to line up with Calendar.DAY_OF_WEEK minus one, since Calendar counts Sunday
     * as 1. These are the JSON keys that mark the days an alarm is enabled.
     */
    private static final String[] DAYS = {"isSunday", "isMonday", "isTuesday", "isWednesday", "isThursday", "isFriday", "isSaturday"};

    private Context context;
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void firedAlarmSendsOilOnOnlyOnAnEnabledDay() throws Exception {
        TrackingServer server = ServerTestSupport.startServer(context);
        try {
            ServerTestSupport.login(context);
            // On a Tuesday DAY_OF_WEEK is 3, so today is 2 and DAYS[2] is "isTuesday".
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            StringBuilder otherDays = new StringBuilder();
            for (int i = 0; i < DAYS.length; i++) {
                // Alarm 1 gets every day except today set to true, so it is enabled all week but
                // not now, while alarm 2 gets only today.
                otherDays.append(i == today ? "" : ",\"" + DAYS[i] + "\":true");
            }
            // The key "demo_11" joins the user name with car id 11, and both alarms are set for
            // 7:05.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("demo_11", "[{\"id\":1,\"time\":\"7:5\"" + otherDays
                    + "},{\"id\":2,\"time\":\"7:5\",\"" + DAYS[today] + "\":true}]").commit();

            // The first value is one day in milliseconds, and register takes the alarm id, the car
            // id and the user, which become the intent extras checked in the other test.
            new SimpleAlarmManager(context).setup(86400000L, 7, 5, 0).register(1L, 11, "demo").start();
            ShadowAlarmManager.ScheduledAlarm disabledToday = alarmManager.peekNextScheduledAlarm();
            alarmManager.fireAlarm(disabledToday);
            shadowOf(Looper.getMainLooper()).idle();
            // The disabled case gives nothing to wait for, so a fixed pause lets any request reach
            // the server before the empty check.
            Thread.sleep(500);
            assertTrue(server.getCommands().isEmpty());
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(disabledToday.operation);

            // Cancelling the first alarm keeps peekNextScheduledAlarm from returning it again, so
            // this fires alarm 2.
            new SimpleAlarmManager(context).setup(86400000L, 7, 5, 0).register(2L, 11, "demo").start();
            alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
            await(() -> !server.getCommands().isEmpty());
            assertEquals("demo 3 11", server.getCommands().get(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void bootClockAndTimeZoneChangesScheduleStoredAlarmsAgain() {
        new SimpleAlarmManager(context).setup(86400000L, 6, 30, 0).register(42L, 11, "demo");
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            context.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            // getNextScheduledAlarm removes the alarm it returns, so each broadcast must schedule
            // the registered alarm anew for the next round to find one.
            ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.getNextScheduledAlarm();
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(42L, intent.getLongExtra("id", 0));
            assertEquals(11, intent.getIntExtra("carId", 0));
            assertEquals("demo", intent.getStringExtra("user"));
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Only the hour and minute are checked, because the trigger date depends on when the
            // test runs.
            assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
        }
    }
}
