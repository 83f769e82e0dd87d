/*
 * Lists the fences stored for the current user and car, and opens FenceDetailActivity either to
 * add a new fence from the floating button or, through FenceListAdapter, to show one. The list is
 * read from the default preferences under the key fence_<user>_<carId>. The user comes from the
 * app's named preferences file and the car from the intent. The adapter is rebuilt in onResume, so
 * fences saved or deleted on other screens appear when this screen comes back.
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
import com.briravan.io.model.Fence;
import com.briravan.io.model.ObjectList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FenceListActivity extends AppCompatActivity {

    private FloatingActionButton fab;

    private RecyclerView mRecyclerView;
    private FenceListAdapter mAdapter;
    private String user = new String();
    List<ObjectList> objectlist = new ArrayList<ObjectList>();

    private int carId;
    private String carName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences prefs = getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE);
        user = prefs.getString("user", "");

        // A missing carid extra falls back to 0; user "u1" and car 7 give the key fence_u1_7.
        carId = getIntent().getIntExtra("carid", 0);
        carName = getIntent().getStringExtra("carname");

        this.getWindow().setWindowAnimations(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(user+" - "+carName);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        mRecyclerView = (RecyclerView) findViewById(R.id.content_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // getFences returns null for a car with no stored fences; the adapter then shows zero
        // rows.
        mAdapter = new FenceListAdapter(getFences(getBaseContext(), "fence_"+user+"_"+carId), this, "fence_"+user+"_"+carId, carId, carName);
        mRecyclerView.setAdapter(mAdapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No fence extra is sent, so the detail screen opens in new-fence mode with its
                // save button visible.
                Intent intent = new Intent(getApplicationContext(), FenceDetailActivity.class);
                intent.putExtra("carid", carId);
                intent.putExtra("carname", carName);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume always follows onCreate, so this replaces the first adapter with a fresh read
        // of storage each time the screen is shown.
        mAdapter = new FenceListAdapter(getFences(getBaseContext(),"fence_"+user+"_"+carId), this, "fence_"+user+"_"+carId, carId, carName);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same reading rule as FenceDetailActivity.getFences: an absent key returns null, and a stored
     * JSON list is parsed into fences.
     */
    public static ArrayList<Fence> getFences(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(key, "");
        Type type = new TypeToken<List<Fence>>(){}.getType();
        if (json.equals(""))
            return null;
        else
            return new Gson().fromJson(json, type);
    }
}
