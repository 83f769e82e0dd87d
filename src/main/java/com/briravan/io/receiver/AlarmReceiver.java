/*
 * Broadcast receiver run when a scheduled alarm fires. It loads the alarms saved in default shared
 * preferences for the user and car named in the intent and finds the one whose id matches. If
 * today is one of that alarm's enabled weekdays, it sends cmdOilOn for the car through
 * RequestManager. getAlarms is the static loader and returns null when nothing is stored under the
 * key.
 */
package com.briravan.io.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briravan.io.model.Alarm;
import com.briravan.io.requestmanager.RequestManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    private Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

        }
    };

    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError exception) {

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        // Missing extras default to 0, and a missing "user" extra gives a key such as "null_7";
        // user "user1" with carId 7 gives "user1_7".
        long id = intent.getLongExtra("id",0);
        int carId = intent.getIntExtra("carId", 0);
        String key =  intent.getStringExtra("user") + "_" + carId;

        ArrayList<Alarm> alarms = AlarmReceiver.getAlarms(context, key);

        if (alarms != null && alarms.size() > 0) {
            for (Alarm alarm : alarms) {
                // The long id is boxed for equals, so a stored alarm with a null id throws here;
                // each matching alarm sends its own command.
                if (alarm.id.equals(id)) {

                    // Uses the current time in the device's default time zone, so the weekday is
                    // the local one.
                    Calendar c = Calendar.getInstance();

                    // Only fire on the weekdays enabled for this alarm
                    if ( (c.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY && alarm.isMonday) ||
                        (c.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY && alarm.isTuesday) ||
                        (c.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY && alarm.isWednesday) ||
                        (c.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY && alarm.isThursday) ||
                        (c.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY && alarm.isFriday) ||
                        (c.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY && alarm.isSaturday) ||
                        (c.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY && alarm.isSunday)) {

                        // The no-argument getInstance() depends on RequestManager having been
                        // initialized with a context, which BriravanApplication.onCreate does.
                        RequestManager.getInstance().doRequest().cmdOilOn(context, carId , mListener, mErrorListener);
                    }
                }
            }
        }
    }

    public static ArrayList<Alarm> getAlarms(Context context, String key) {

        // The empty default stands for no saved alarms, and the check below turns it into null, so
        // callers must handle a null result.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        // The TypeToken keeps the element type, so Gson builds Alarm objects. Gson creates an
        // ArrayList for a List type, which the return relies on.
        Type type = new TypeToken<List<Alarm>>(){}.getType();

        if(json.equals(""))
            return null;
        else
            return new Gson().fromJson(json, type);
    }
}
