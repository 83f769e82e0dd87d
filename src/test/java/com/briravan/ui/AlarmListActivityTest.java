/*
 * Opens AlarmListActivity for car 11 with two alarms already stored under "demo_11". It checks
 * that both rows show and that confirming delete on the first row removes that alarm from the list
 * and from storage. The user "demo" is set first because the storage key is built from it.
 */
package com.briravan.ui;

import static com.briravan.ServerTestSupport.clickOk;
import static com.briravan.ServerTestSupport.dialogMessage;
import static com.briravan.ServerTestSupport.layOut;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.briravan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {

    @Test
    public void showsStoredAlarmsAndDeletesOne() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).edit().putString("user", "demo").commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("demo_11",
                "[{\"id\":1,\"title\":\"Morning\",\"time\":\"7:5\",\"isMonday\":true},{\"id\":2,\"title\":\"Evening\",\"time\":\"19:30\",\"isFriday\":true}]").commit();
        Intent intent = new Intent(context, AlarmListActivity.class).putExtra("carid", 11).putExtra("carname", "Truck 11");
        AlarmListActivity activity = Robolectric.buildActivity(AlarmListActivity.class, intent).setup().get();
        // layOut gives the list a size, so its rows are bound and getChildAt returns them.
        RecyclerView list = layOut((RecyclerView) activity.findViewById(R.id.content_recyclerview));
        assertEquals(2, list.getAdapter().getItemCount());
        // Each row's edit button carries the alarm title as its text.
        assertEquals("Evening", ((Button) list.getChildAt(1).findViewById(R.id.edit_button)).getText().toString());

        // The row's info button asks for a delete confirmation, and OK on that dialog deletes the
        // alarm.
        list.getChildAt(0).findViewById(R.id.info_button).performClick();
        assertEquals(activity.getString(R.string.alert_message_deletealarm), dialogMessage());
        clickOk();
        assertEquals(1, list.getAdapter().getItemCount());
        // Only "Evening" is left in storage, so the deleted first row was "Morning".
        assertEquals("Evening", AlarmListActivity.getAlarms(context, "demo_11").get(0).title);
    }
}
