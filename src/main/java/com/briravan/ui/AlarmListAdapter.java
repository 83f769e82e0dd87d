/*
 * Shows a list of alarms as swipeable rows and keeps that list stored as JSON in the default
 * shared preferences under the key the caller gives. Each row's button shows the alarm title and
 * opens AlarmDetailActivity for that alarm. The row's image button asks for confirmation, removes
 * the alarm, rewrites the whole stored list through setAlarms and redraws. The adapter edits the
 * same List object it was given, so the caller sees removals too.
 */
package com.briravan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.briravan.R;
import com.briravan.io.model.Alarm;
import com.briravan.view.SwipeRevealLayout;

import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<Alarm> alarmList;
    /**
     * Key the whole alarm list is written under on deletion; it must match the key the list was
     * loaded from, or a deletion would be stored under another key.
     */
    private String mKey;
    private int carId;
    private String carName;

    public static class MainListItem extends RecyclerView.ViewHolder {

        protected SwipeRevealLayout revealLayout;
        protected ImageButton infoButton;
        protected Button editButton;

        protected MainListItem(View v) {
            super(v);

            // The cast requires the root of list_item_alarm to be a SwipeRevealLayout, which is
            // closed before a dialog or the detail screen opens.
            revealLayout = (SwipeRevealLayout) v;
            infoButton = (ImageButton) v.findViewById(R.id.info_button);
            editButton = (Button) v.findViewById(R.id.edit_button);
        }
    }

    public AlarmListAdapter(List<Alarm> mAlarmList, Context context, String key, int carid, String carname) {
        alarmList = mAlarmList;
        mContext = context;
        mKey = key;
        carId = carid;
        carName = carname;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_alarm, parent, false);
        return new MainListItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MainListItem mainListItem = (MainListItem) holder;

        mainListItem.editButton.setText(alarmList.get(position).title);
        mainListItem.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainListItem.revealLayout.close(true);
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage(R.string.alert_message_deletealarm)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes by the position captured at bind time, then saves the
                                // whole shortened list and redraws every row; notifyDataSetChanged
                                // rebinds rows, which refreshes the positions later clicks use.
                                alarmList.remove(position);
                                AlarmListAdapter.setAlarms(mContext, alarmList, mKey);
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                alertDialog.show();
            }
        });
        mainListItem.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainListItem.revealLayout.close(true);
                Intent intent = new Intent(mContext, AlarmDetailActivity.class);
                intent.putExtra("carid", carId);
                intent.putExtra("carname", carName);
                // The cast assumes Alarm implements Parcelable; otherwise it throws
                // ClassCastException.
                intent.putExtra("alarm", (Parcelable) alarmList.get(position));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return (null != alarmList ? alarmList.size() : 0);
    }

    /**
     * Serializes the full list with Gson and replaces whatever was stored under key; apply()
     * writes in the background, so this returns before the disk write ends.
     */
    public static void setAlarms(Context context, List<Alarm> alarmList, String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String jsonAlarms = gson.toJson(alarmList);

        editor.putString(key, jsonAlarms);
        editor.apply();
    }
}
