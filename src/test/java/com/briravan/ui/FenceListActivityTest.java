/*
 * Opens FenceListActivity for car 11 with one fence stored under "fence_demo_11" for user "demo".
 * It then confirms delete on that row and checks that both the list and storage end up empty.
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

import com.briravan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FenceListActivityTest {

    @Test
    public void showsStoredFencesAndDeletesOne() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).edit().putString("user", "demo").commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fence_demo_11",
                "[{\"id\":1,\"title\":\"Depot\",\"latitude\":-34.6,\"longitude\":-58.4}]").commit();
        Intent intent = new Intent(context, FenceListActivity.class).putExtra("carid", 11).putExtra("carname", "Truck 11");
        FenceListActivity activity = Robolectric.buildActivity(FenceListActivity.class, intent).setup().get();
        // layOut gives the list a size so its row is bound and getChildAt returns it.
        RecyclerView list = layOut((RecyclerView) activity.findViewById(R.id.content_recyclerview));
        assertEquals(1, list.getAdapter().getItemCount());

        // The row's info button asks for a delete confirmation, and OK on that dialog removes the
        // fence.
        list.getChildAt(0).findViewById(R.id.info_button).performClick();
        assertEquals(activity.getString(R.string.alert_message_deletefence), dialogMessage());
        clickOk();
        assertEquals(0, list.getAdapter().getItemCount());
        // After the last fence is deleted, storage holds an empty list, so getFences returns size
        // zero rather than null.
        assertEquals(0, FenceListActivity.getFences(context, "fence_demo_11").size());
    }
}
