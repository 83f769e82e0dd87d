/*
 * Shows one car's fence on a satellite map and, when no existing fence is passed in, lets the user
 * save the car's latest GPS position as a new named fence. onCreate reads the user from the app's
 * preferences and the car and optional fence from the intent; a passed fence hides the save
 * button. onResume checks Play services and asks for the map, and for a new fence it requests the
 * car position. mListener stores that position in lat and lon and draws it once the map exists.
 * The save button runs showAlert, which appends the named fence to the list handled by setFences
 * and getFences, then showFinishMessage closes the screen.
 */
package com.briravan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aconcepcion.geofencemarkerbuilder.MarkerBuilderManagerV2;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briravan.R;
import com.briravan.io.model.Fence;
import com.briravan.io.requestmanager.RequestManager;
import com.briravan.io.requestmanager.VolleyErrorHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenceDetailActivity  extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener{

    private GoogleMap mMap;
    private TextView mOne_textView;
    private TextView mTwo_textView;
    private TextView mThree_textView;
    private MarkerBuilderManagerV2 markerBuilderManager;
    final int RQS_GooglePlayServices = 1;
    private FloatingActionButton fab;
    private String carname;
    private int carId;

    /**
     * Starts empty; onResume and onMapReady treat a null id as a new fence to be placed at the
     * fetched position.
     */
    private Fence fence = new Fence();
    private String user = new String();
    /**
     * Last car position parsed by mListener, copied into the fence when it is saved.
     */
    private Double lat = 0.0d;
    private Double lon = 0.0d;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.getWindow().setWindowAnimations(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The user value comes from the app's own preferences file, but fences live in the
        // default preferences. Both user and carId form the key "fence_<user>_<carId>".
        SharedPreferences prefs = getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE);
        user = prefs.getString("user", "");
        carId =  getIntent().getIntExtra("carid", 0);
        // getExtras() returns null for an intent without extras, so callers must send extras; both
        // screens that open this one send carid and carname.
        carname = getIntent().getExtras().getString("carname");

        getSupportActionBar().setTitle(carname);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert();
            }
        });

        // A fence extra means view mode: the fence is drawn and the save button is hidden, so it
        // cannot be saved again from here.
        if (getIntent().getParcelableExtra("fence") != null){
            fence = getIntent().getParcelableExtra("fence");
            fab.setVisibility(View.GONE);
        }else
            fab.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen asks for the map again and, for a new
        // fence, fetches a fresh position.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            // Only a new fence needs the car's current position; an existing fence is drawn from
            // its own coordinates in onMapReady.
            if (fence == null || fence.id == null)
            RequestManager.getInstance().doRequest().getGps(getBaseContext(), carId, mListener, mErrorListener);
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, this, RQS_GooglePlayServices);
            // Without Play services the map is never requested; the user sees the error dialog
            // built with request code 9000.
            GoogleApiAvailability.getInstance().getErrorDialog(this, status, 9000).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The camera first jumps to a fixed starting point; the fence or the GPS answer then
        // animates it to the real position at zoom 16.
        LatLng latLng = new LatLng(25, 51);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // A set id means the fence came from the intent; its stored coordinates and title become
        // the marker.
        if (fence.id != null) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(fence.latitude, fence.longitude)).zoom(16)
                    .bearing(0).tilt(0).build()));
            mMap.addMarker(new MarkerOptions().position(new LatLng(fence.latitude, fence.longitude)).title(fence.title)).showInfoWindow();
        }
        // All four listeners are registered, but the click, long-click and drag handlers below do
        // nothing.
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMapLongClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker behaviour: the camera moves to the marker
        // and its info window opens.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    private void showAlert() {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.layout_fence_save, null);
        final EditText mEditText = (EditText) v.findViewById(R.id.edittext);
        final TextInputLayout textInputLayout = (TextInputLayout) v.findViewById(R.id.inputLayout);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a non-blank trimmed title is saved; a blank one shows an error, and
                        // the dialog closes without saving.
                        if (mEditText.getText().toString().trim().length() > 0) {
                            // Reads the whole stored list, appends this fence and writes the whole
                            // list back, so a key holding two fences ends up holding three; a
                            // missing key gives null and starts a new list.
                            ArrayList<Fence> fences = getFences(getBaseContext(), "fence_"+user+"_"+carId);
                            if (fences == null){
                                fences = new ArrayList<Fence>();
                            }
                            // The current time in milliseconds serves as the id.
                            fence.id = System.currentTimeMillis();
                            fence.latitude = lat;
                            fence.longitude = lon;
                            fence.title = mEditText.getText().toString().trim();
                            fences.add(fence);
                            setFences(getBaseContext(), fences, "fence_"+user+"_"+carId);
                                showFinishMessage();
                        } else {
                            showMessage(getString(R.string.alert_message_error), getString(R.string.alert_message_emptyfield));
                        }
                    }
                })
                .setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.show();
    }

    private void showFinishMessage(){
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.alert_message_saveok)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing returns to the list screen, whose onResume reloads the
                            // stored fences so the new one appears.
                            finish();
                        }
                    })
                    .create();
            alertDialog.show();
        }

    private void showMessage(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network failures and parse failures from mListener both end here, shown under the
            // attention title.
            showMessage(getString(R.string.alert_title_attention), VolleyErrorHelper.getMessage(error, getBaseContext()));
        }
    };

    private Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Expects success true and a data array whose first object holds la and lo; when
                // success is false nothing changes. A missing field or an empty data array throws
                // JSONException.
                if (response.getBoolean("success")) {
                    JSONArray responseObject = response.getJSONArray("data");
                    JSONObject jsonObject = (JSONObject) responseObject.get(0);
                    lat = jsonObject.getDouble("la");
                    lon = jsonObject.getDouble("lo");
                    // Before onMapReady there is no map to draw on; lat/lon are still kept for the
                    // save.
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                    .target(new LatLng(lat, lon)).zoom(16).bearing(0).tilt(0).build()));
                        mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(carname)).showInfoWindow();
                    }
                }
            } catch (JSONException e) {
                // Parse errors are shown like an unreadable answer. lat/lon keep their earlier
                // values, which are 0.0 if nothing has been received.
                e.printStackTrace();
                mErrorListener.onErrorResponse(new ParseError(e));
            }
        }
    };

    /**
     * Uses the same storage format as FenceListAdapter.setFences and FenceListActivity.getFences:
     * one JSON list of Fence per key.
     */
    public static void setFences(Context context, List<Fence> list, String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String jsonFences = gson.toJson(list);
        editor.putString(key, jsonFences);
        editor.apply();
    }

    /**
     * An absent key yields the empty default and returns null rather than an empty list, so
     * callers must check for null.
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
