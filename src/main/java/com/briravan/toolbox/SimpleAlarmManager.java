/*
 * Builds one alarm in the order setup, register, start. setup holds the daily time and the repeat
 * interval. register derives the request code and saves all fields under it as one
 * semicolon-joined string. start computes the first firing and hands a PendingIntent to
 * AlarmManager. initWithId rebuilds the same object from the saved string, after which start
 * schedules it again.
 */
package com.briravan.toolbox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.briravan.io.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Schedules a repeating broadcast to AlarmReceiver at the next hour:minute:second, carrying the
 * extras that AlarmReceiver reads. Each registration is saved under its id, so that the alarms can
 * be scheduled again after a reboot or a clock change.
 */
public class SimpleAlarmManager {

    private static final String PREFERENCES = "SimpleAlarmManager";
    private static final String IDS = "ids";

    private final Context context;
    private long interval;
    private int hour;
    private int minute;
    private int second;
    private int registrationId;
    private long alarmId;
    private int carId;
    private String user;

    public SimpleAlarmManager(Context context) {
        this.context = context;
    }

    public SimpleAlarmManager setup(long interval, int hour, int minute, int second) {
        this.interval = interval;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        return this;
    }

    /**
     * Saves the registration. The same alarm id always gives the same registration id, so saving
     * an alarm again replaces its schedule.
     */
    public SimpleAlarmManager register(long alarmId, int carId, String user) {
        // Long.hashCode folds the high and low halves together, so alarm id 42 gives 42. This
        // value is also the PendingIntent request code in start.
        this.registrationId = Long.valueOf(alarmId).hashCode();
        this.alarmId = alarmId;
        this.carId = carId;
        this.user = user;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The set is copied because the one returned by getStringSet must not be changed in place.
        Set<String> ids = new HashSet<>(prefs.getStringSet(IDS, new HashSet<String>()));
        ids.add(Integer.toString(registrationId));
        prefs.edit()
                .putStringSet(IDS, ids)
                .putString(Integer.toString(registrationId), interval + ";" + hour + ";" + minute + ";" + second + ";" + alarmId + ";" + carId + ";" + user)
                .apply();
        return this;
    }

    public void start() {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, second);
        next.set(Calendar.MILLISECOND, 0);
        // For example, with 08:30:00 set and start called at 09:00, the time is already past, so
        // the first firing moves to 08:30 tomorrow; called at 08:00, it stays today.
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("id", alarmId);
        intent.putExtra("carId", carId);
        intent.putExtra("user", user);
        // The same request code with FLAG_UPDATE_CURRENT reuses the earlier PendingIntent with
        // these new extras, and setRepeating with it replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, registrationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval, pendingIntent);
    }

    public static Set<String> getAllRegistrationIds(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getStringSet(IDS, new HashSet<String>());
    }

    public static SimpleAlarmManager initWithId(Context context, int id) {
        // The limit of 7 keeps any ';' inside the user in the last field. An id with nothing saved
        // yields an empty string, and parsing its first field then throws NumberFormatException.
        String[] saved = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(Integer.toString(id), "").split(";", 7);
        return new SimpleAlarmManager(context)
                .setup(Long.parseLong(saved[0]), Integer.parseInt(saved[1]), Integer.parseInt(saved[2]), Integer.parseInt(saved[3]))
                .register(Long.parseLong(saved[4]), Integer.parseInt(saved[5]), saved[6]);
    }
}
