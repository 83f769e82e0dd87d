/*
 * Shows the saved alarms for the current user and car in a RecyclerView, reading the same JSON
 * list that AlarmDetailActivity writes under user + "_" + carId. The adapter is rebuilt from a
 * fresh read in onCreate and again in every onResume, so changes made on the detail screen appear
 * on return. The floating button opens the detail screen for a new alarm, passing the car id and
 * name along.
 */
package com.briravan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briravan.R;
import com.briravan.io.model.Alarm;
import com.briravan.io.model.ObjectList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AlarmListActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private AlarmListAdapter mAdapter;
    private FloatingActionButton fab;
    private int carId;
    private String carName;
    private String user = new String();
    /**
     * Not read by any code in this class.
     */
    List<ObjectList> objectlist = new ArrayList<ObjectList>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SharedPreferences sharedPreferences = getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE);
        user = sharedPreferences.getString("user", "");
        carId = getIntent().getIntExtra("carid", 0);
        carName = getIntent().getStringExtra("carname");
        getWindow().setWindowAnimations(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(user + " - " + carName);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The key matches the one AlarmDetailActivity writes; getAlarms hands the adapter null
        // when nothing is stored yet.
        mAdapter = new AlarmListAdapter(getAlarms(getBaseContext(), user + "_" + carId), this, user + "_" + carId, carId, carName);
        mRecyclerView.setAdapter(mAdapter);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No "alarm" extra is added, so the detail screen treats this as a new alarm;
                // carid and carname keep it on the same storage key.
                Intent i = new Intent(getApplicationContext(), AlarmDetailActivity.class);
                i.putExtra("carid", carId);
                i.putExtra("carname", carName);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading again here picks up alarms saved on the detail screen, since that screen writes
        // to preferences rather than to this list.
        mAdapter = new AlarmListAdapter(getAlarms(getBaseContext(), user + "_" + carId), this, user + "_" + carId, carId, carName);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Menggambil seluruh data list of alarm dalam format Json di Shared Preference
    public static ArrayList<Alarm> getAlarms(Context context, String user) {
        // Behaves like AlarmDetailActivity.getAlarms: it returns null when the key has no stored
        // string, otherwise the parsed list.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(user, "");
        Type type = new TypeToken<List<Alarm>>() {
        }.getType();
        if(json.equals("")) {
            return null;
        } else {
            return gson.fromJson(json, type);
        }
    }
}
