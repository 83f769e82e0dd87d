/*
 * After the system clock is changed, restarts each alarm SimpleAlarmManager has registered, so
 * each one is scheduled again against the new time.
 */
package com.briravan.io.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;

import com.briravan.toolbox.SimpleAlarmManager;

import java.util.Set;

public class OnTimeChangeReceiver extends BroadcastReceiver {
    public OnTimeChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Set<String> ids = SimpleAlarmManager.getAllRegistrationIds(context);
        // A null or empty id set means there is nothing to reschedule.
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                try {
                    // Each id is parsed from its stored string and its alarm is started again in
                    // turn.
                    SimpleAlarmManager.initWithId(context, Integer.parseInt(id)).start();
                } catch (ParseException pe) {

                }
            }
        }
    }
}
