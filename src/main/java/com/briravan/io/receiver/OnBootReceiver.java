/*
 * Restarts each alarm id that SimpleAlarmManager has stored once the device has booted, because
 * alarms set with AlarmManager do not survive a reboot.
 */
package com.briravan.io.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briravan.toolbox.SimpleAlarmManager;

import java.util.Set;

public class OnBootReceiver extends BroadcastReceiver {
    public OnBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Set<String> ids = SimpleAlarmManager.getAllRegistrationIds(context);
        for (String id : ids) {
            // Ids are stored as strings; a non-numeric one makes parseInt throw
            // NumberFormatException.
            SimpleAlarmManager.initWithId(context, Integer.parseInt(id)).start();
        }
    }
}
