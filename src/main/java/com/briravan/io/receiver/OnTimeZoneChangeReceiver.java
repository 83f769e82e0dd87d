/*
 * After the device time zone changes, restarts each alarm SimpleAlarmManager has registered, so
 * that alarm times are recomputed against the new local time.
 */
package com.briravan.io.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;

import com.briravan.toolbox.SimpleAlarmManager;

import java.util.Set;

public class OnTimeZoneChangeReceiver extends BroadcastReceiver {
    public OnTimeZoneChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Set<String> ids = SimpleAlarmManager.getAllRegistrationIds(context);
        // Each stored id is parsed and its alarm restarted in turn.
        for (String id : ids) {
            try {
                SimpleAlarmManager.initWithId(context, Integer.parseInt(id)).start();
            } catch (ParseException pe) {

            }
        }
    }
}
