/*
 * Shows the logged-in user's cars grouped in an expandable list. onCreate sets the toolbar title
 * from the saved user and requests the car list. mListener turns each group in the reply into a
 * node with its cars as children and appends it to the adapter. Tapping a group row toggles it.
 * Tapping a car opens a dialog whose item index picks a screen to open with the car's id, or a
 * command to send, some of them after asking for a number. Command replies and errors all end in
 * showMessage.
 */
package com.briravan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briravan.R;
import com.briravan.io.model.ObjectList;
import com.briravan.io.requestmanager.RequestManager;
import com.briravan.io.requestmanager.VolleyErrorHelper;
import com.briravan.toolbox.multilevelexpindlistview.MultiLevelExpIndListAdapter;
import com.briravan.toolbox.multilevelexpindlistview.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's groups with their cars as a tree. A tap on a group collapses or expands it; a tap
 * on a car offers its screens and commands.
 */
public class CarListActivity extends AppCompatActivity {

    private CarListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is the user name that LoginActivity saved on a successful login, or empty if
        // none is saved.
        getSupportActionBar().setTitle(getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("user", ""));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.content_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CarListAdapter();
        recyclerView.setAdapter(mAdapter);
        // The list stays empty until the reply arrives. getInstance() without a context relies on
        // the manager having been created earlier in the process.
        RequestManager.getInstance().doRequest().getCarList(getBaseContext(), mListener, mErrorListener);
    }

    private class CarListAdapter extends MultiLevelExpIndListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass is used because RecyclerView.ViewHolder is abstract; rows look
            // up their views on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_car, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Every row is an ObjectList, since mListener adds nothing else. The rows treat carId
            // 0 as a group, and mListener never sets a car id on group nodes.
            final ObjectList item = (ObjectList) getItemAt(position);
            TextView title = (TextView) holder.itemView.findViewById(R.id.title_textview);
            // Groups show their car count; cars are indented under their group.
            title.setText(item.getCarId() == 0 ? item.title + " (" + item.getCount() + ")" : item.title);
            // The value passed is 16 plus 24 per indentation level, so 40 for a car at level 1.
            title.setPadding(Utils.getPaddingPixels(CarListActivity.this, 16 + 24 * item.getIndentation()), 0, 0, 0);
            holder.itemView.findViewById(R.id.online_imageview).setVisibility(item.getIsOnline() ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getCarId() == 0) {
                        // The position is read at click time rather than taken from the bind,
                        // because toggling other groups shifts rows without rebinding this one.
                        toggleGroup(holder.getAdapterPosition());
                    } else {
                        showActions(item);
                    }
                }
            });
        }
    }

    private void showActions(final ObjectList car) {
        new AlertDialog.Builder(this)
                .setTitle(car.title)
                .setItems(R.array.car_actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices follow the order of R.array.car_actions. Items 0 to 2 open
                        // screens and 3 to 5 send commands at once. Item 6 onwards first asks for
                        // a value, with 6 as over-speed and the rest as back mode.
                        switch (which) {
                            case 0:
                                openCarScreen(MapsActivity.class, car);
                                break;
                            case 1:
                                openCarScreen(AlarmListActivity.class, car);
                                break;
                            case 2:
                                openCarScreen(FenceListActivity.class, car);
                                break;
                            case 3:
                                // Command replies go to mCommandListener, which shows the server's
                                // msg.
                                RequestManager.getInstance().doRequest().cmdPowerOn(getBaseContext(), car.getCarId(), mCommandListener, mErrorListener);
                                break;
                            case 4:
                                RequestManager.getInstance().doRequest().cmdPowerOff(getBaseContext(), car.getCarId(), mCommandListener, mErrorListener);
                                break;
                            case 5:
                                RequestManager.getInstance().doRequest().cmdOilOn(getBaseContext(), car.getCarId(), mCommandListener, mErrorListener);
                                break;
                            default:
                                askValue(car, which == 6);
                                break;
                        }
                    }
                })
                .show();
    }

    private void openCarScreen(Class<?> screen, ObjectList car) {
        Intent intent = new Intent(getApplicationContext(), screen);
        // The opened screens receive the car's id and title under the keys carid and carname.
        intent.putExtra("carid", car.getCarId());
        intent.putExtra("carname", car.title);
        startActivity(intent);
    }

    /**
     * Asks the value of the over-speed alarm (km/h) or of the back mode, then sends the command.
     */
    private void askValue(final ObjectList car, final boolean overSpeed) {
        final EditText valueEditText = new EditText(this);
        valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueEditText.setHint(R.string.label_value);
        new AlertDialog.Builder(this)
                .setTitle(getResources().getStringArray(R.array.car_actions)[overSpeed ? 6 : 7])
                .setView(valueEditText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = valueEditText.getText().toString().trim();
                        // An empty field is refused with a message and no command is sent; the
                        // dialog closes either way.
                        if (value.length() == 0) {
                            showMessage(getString(R.string.alert_message_error), getString(R.string.alert_message_emptyfield));
                        } else if (overSpeed) {
                            RequestManager.getInstance().doRequest().cmdOverSpeedAlarm(getBaseContext(), Integer.parseInt(value), car.getCarId(), mCommandListener, mErrorListener);
                        } else {
                            RequestManager.getInstance().doRequest().cmdSetBackMod(getBaseContext(), Integer.parseInt(value), car.getCarId(), mCommandListener, mErrorListener);
                        }
                    }
                })
                .setNegativeButton(R.string.alert_button_cancel, null)
                .show();
    }

    private void showMessage(String title, String message) {
        // Replies can arrive after the activity starts finishing, when a new dialog would have no
        // window to show in.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Groups become tree nodes with their cars as children, one level in.
     */
    private Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The reply is expected to hold data as an array of groups, each with a name and a
                // cars array whose entries hold name, id and online.
                JSONArray groups = response.getJSONArray("data");
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    JSONArray cars = group.getJSONArray("cars");
                    ObjectList groupNode = new ObjectList(group.getString("name"));
                    // The count is the number of cars, shown after the group name in its row.
                    groupNode.setCount(cars.length());
                    for (int j = 0; j < cars.length(); j++) {
                        ObjectList carNode = new ObjectList(cars.getJSONObject(j).getString("name"));
                        carNode.setCarId(cars.getJSONObject(j).getInt("id"));
                        carNode.setIsOnline(cars.getJSONObject(j).getBoolean("online"));
                        carNode.setIndentation(1);
                        groupNode.addChild(carNode);
                    }
                    // Each group is appended after the rows already present, together with
                    // whichever of its cars addVisibleChildren finds visible.
                    mAdapter.add(groupNode);
                }
            } catch (JSONException e) {
                // A missing key stops the loop. Groups added before it stay in the list, and no
                // message is shown.
                e.printStackTrace();
            }
        }
    };

    private Response.Listener<JSONObject> mCommandListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // optString gives an empty message when the reply has no msg.
            showMessage(getString(R.string.alert_title_attention), response.optString("msg"));
        }
    };

    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // VolleyErrorHelper turns the failure into the text that is shown.
            showMessage(getString(R.string.alert_title_attention), VolleyErrorHelper.getMessage(error, getBaseContext()));
        }
    };
}
