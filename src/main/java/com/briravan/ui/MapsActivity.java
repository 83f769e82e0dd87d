/*
 * Shows one car's GPS positions on a Google map, either as a live track refreshed by polling or as
 * a history range that the user picks. onCreate reads the car id and name from the intent, and
 * onResume asks for the map, fires one GPS request and starts a thread that repeats that request
 * every 15 seconds until onPause interrupts it. Live and history requests share mListener, which
 * rebuilds the positions list, clears and redraws the map, and shows the play button when there
 * are at least two points. The info, history and play buttons all read that same list.
 * onPlayClicked replays it by chaining animateMarker one segment at a time on the UI thread.
 */
package com.briravan.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fastaccess.datetimepicker.DatePickerFragmentDialog;
import com.fastaccess.datetimepicker.DateTimeBuilder;
import com.fastaccess.datetimepicker.callback.DatePickerCallback;
import com.fastaccess.datetimepicker.callback.TimePickerCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.briravan.R;
import com.briravan.io.model.Position;
import com.briravan.io.requestmanager.RequestManager;
import com.briravan.io.requestmanager.VolleyErrorHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live polling and history replies replace the same shared list and map drawing, so whichever
 * reply arrives last decides what is shown.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, DatePickerCallback, TimePickerCallback {

    private GoogleMap mMap;

    /**
     * Passed as the request code of the Play services error dialog in onResume.
     */
    final int RQS_GooglePlayServices = 1;
    private FloatingActionButton mPlayButton;
    /**
     * A new thread is created on each onResume; onPause and the history OK button only interrupt
     * it.
     */
    private Thread pollingThread;
    private int carid;

    /**
     * Positions in the order the server sent them; the last entry is treated as the current
     * position by the info dialog and the camera, and the first is where replay starts.
     */
    private List<Position> positions = new ArrayList<>();
    /**
     * Polylines drawn by mListener, removed before each redraw.
     */
    private List<Polyline> polylines = new ArrayList<>();
    private String carname;
    /**
     * The moving car marker, replaced by mListener on each successful reply and by onPlayClicked
     * before a replay.
     */
    private Marker marker;
    private View contentView;
    private TextInputLayout mFromInputLayout;
    private TextInputLayout mToInputLayout;
    private EditText mFromEditText;
    private EditText mToEditText;
    /**
     * Tells onTimeSet which text field to fill: true for the "to" field, false for the "from"
     * field.
     */
    private boolean isEnd = false;
    private View mProgressView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getWindow().setWindowAnimations(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both extras are read without a fallback, so the launching intent must carry them.
        carid = getIntent().getExtras().getInt("carid");
        carname = getIntent().getExtras().getString("carname");
        getSupportActionBar().setTitle(carname);
        mProgressView = findViewById(R.id.login_progress);
        mPlayButton = findViewById(R.id.play_button);
    }

    @Override
    public void onResume() {
        super.onResume();

        int status = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);

        if(status == ConnectionResult.SUCCESS) {
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
            // The map arrives later in onMapReady, so the first GPS reply can come before mMap is
            // set.
            mapFragment.getMapAsync(this);
            showProgress(true);
            RequestManager.getInstance().doRequest().getGps(getBaseContext(), carid, mListener, mErrorListener);
            // Poll the current position every 15 seconds until interrupted
            pollingThread = new Thread(){
                @Override
                public void run() {
                    try {
                        // isInterrupted checks this polling thread itself; an interrupt during
                        // sleep throws and ends the loop, and an interrupt at any other point ends
                        // it at the next check.
                        while(!isInterrupted()) {
                            Thread.sleep(15000);
                            // The request is started from the UI thread, so the shared listeners
                            // run there too.
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    RequestManager.getInstance().doRequest().getGps(getBaseContext(), carid, mListener, mErrorListener);
                                }
                            });
                        }

                    }
                    catch (InterruptedException e) {

                    }

                }
            };
            pollingThread.start();
        }else{
            GooglePlayServicesUtil.getErrorDialog(
                    status,
                    this,
                    RQS_GooglePlayServices);
            // Shows the Play services error dialog; no map, request or polling is started in this
            // branch.
            GoogleApiAvailability.getInstance().getErrorDialog(this, status, 9000).show();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the polling that onResume started; the next onResume starts it again.
        if (pollingThread != null) {
            pollingThread.interrupt();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After finish() the case falls through to super, and its result is returned.
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Move the camera to the default location
        LatLng defaultLocation = new LatLng(25, 51);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(defaultLocation));
        // Draws satellite imagery under the track.
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    public void onBtnClicked(View view){
        if (view.getId() == R.id.info_button){
            // Uses only the newest position; when nothing has been received yet, the button does
            // nothing.
            if (positions.size() > 0) {
                String message = getString(R.string.label_time) + ":" + positions.get(positions.size() - 1).gpsTime_str + "\n";
                message += getString(R.string.label_speed) + ":" + positions.get(positions.size() - 1).speed + "km/h" + "\n";
                message += "Lat:" + String.valueOf(positions.get(positions.size() - 1).la) + " Lon:" + positions.get(positions.size() - 1).lo + "\n";
                // The address is looked up synchronously through showAddress and is empty when no
                // address is found.
                message += getString(R.string.label_address) + ":" + showAddress(positions.get(positions.size() - 1).la, positions.get(positions.size() - 1).lo) + "\n";
                message += getString(R.string.label_car_status) + ":" + positions.get(positions.size() - 1).status;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_message_status)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).create().show();
            }

        }
        else if (view.getId() == R.id.history_button){
            // A fresh date layout is inflated on each click, so the field references always point
            // at the dialog being shown now.
            contentView = getLayoutInflater().inflate(R.layout.layout_select_dates, null);
            mFromEditText = contentView.findViewById(R.id.from_edittext);
            mFromInputLayout = contentView.findViewById(R.id.from_inputLayout);
            mToEditText = contentView.findViewById(R.id.to_edittext);
            mToInputLayout = contentView.findViewById(R.id.to_inputLayout);
            // Both fields open the same date-and-time picker, limited to now. isEnd is set first
            // so that onTimeSet writes into the field that was tapped.
            mFromEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isEnd = false;
                    DatePickerFragmentDialog.newInstance(
                            DateTimeBuilder.newInstance()
                                    .withTime(true)
                                    .with24Hours(true)
                                    .withSelectedDate(System.currentTimeMillis())
                                    .withMaxDate(System.currentTimeMillis()))
                            .show(getSupportFragmentManager(), "StartDatePickerFragmentDialog");
                }
            });
            mToEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isEnd = true;
                    DatePickerFragmentDialog.newInstance(
                            DateTimeBuilder.newInstance()
                                    .withTime(true)
                                    .with24Hours(true)
                                    .withSelectedDate(System.currentTimeMillis())
                                    .withMaxDate(System.currentTimeMillis()))
                            .show(getSupportFragmentManager(), "StartDatePickerFragmentDialog");
                }
            });
            new AlertDialog.Builder(this)
                    .setView(contentView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both ends must be non-blank after trimming; otherwise an error
                            // message is shown and no request is made.
                            if ((mFromEditText.getText().toString().trim().length() > 0) && ((mToEditText.getText().toString().trim().length() > 0))) {
                                showProgress(true);
                                // Polling is stopped so that a live reply cannot overwrite the
                                // history track; it starts again on the next onResume.
                                if (pollingThread != null) {
                                    pollingThread.interrupt();
                                }
                                // The trimmed texts are sent in the "yyyy-MM-dd HH:mm:ss" form
                                // that onTimeSet writes.
                                RequestManager.getInstance().doRequest().getGpsHistory(getBaseContext(), carid, mFromEditText.getText().toString().trim(), mToEditText.getText().toString().trim(), mListener, mErrorListener);
                            }else {
                                showMessage(getString(R.string.alert_message_error), getString(R.string.alert_message_emptyfield));
                            }
                        }
                    })
                    .setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false).create().show();
        }
    }

    private void showMessage(String title, String message){
        // Skips the dialog once the activity is finishing, for example when a reply arrives after
        // the user left.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Returns "street, locality, country" for the first geocoder result, or an empty string when
     * there is no result or the lookup throws IOException.
     */
    private String showAddress(Double latitude, Double longitude){
        String addressText = "";
        //geocoder
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        //location address using geocoder
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1); // Here 1 represent max location result to returned, by documents it recommended 1 to 5

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                addressText = String.format("%s, %s, %s",
                        // If there's a street address, add it
                        address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
                        // Locality is usually a city
                        address.getLocality(),
                        // The country of the address
                        address.getCountryName());

            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return addressText;
    }

    /**
     * Relies on positions holding at least two entries; mListener makes the play button visible
     * only in that case.
     */
    public void onPlayClicked(View view){
        if (marker != null){
            // Removes the current car marker so that only the replay marker moves.
            marker.remove();
        }
        Bitmap b = ((BitmapDrawable)getResources().getDrawable(R.mipmap.ic_online)).getBitmap();
        // Scales the icon to 50 by 50 pixels, the same as the marker drawn by mListener.
        Bitmap bitmapMarker = Bitmap.createScaledBitmap(b, 50, 50, false);

        marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(positions.get(0).la, positions.get(0).lo))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker))
                .title(carname));
        marker.showInfoWindow();
        animateMarker(marker, false, 0);
    }

    /**
     * Animates the marker from its current location to positions[position + 1], then calls itself
     * for the next index. The chain ends once position reaches the last index, so 5 positions give
     * 4 segments of about 3 seconds each, roughly 12 seconds in all. positions is read again at
     * the start of each segment.
     */
    public void animateMarker(final Marker marker, final boolean hideMarker, final int position) {
        if (position < positions.size() - 1) {
            final LatLng toPosition = new LatLng(positions.get(position + 1).la, positions.get(position + 1).lo);
            // The Handler binds to the calling thread's looper; the first call comes from a click
            // on the UI thread and the later calls come from its own runnables.
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            Projection proj = mMap.getProjection();
            // The start point is taken by projecting the marker to screen pixels and back to
            // LatLng.
            Point startPoint = proj.toScreenLocation(marker.getPosition());
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            // During a segment, the info window shows the time of the point being approached.
            final String title = positions.get(position + 1).gpsTime_str;
            final long duration = 3000;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // With a linear interpolator, t is just elapsed/duration; for example, 1500 ms
                    // into the 3000 ms segment gives t = 0.5, which places the marker halfway
                    // between start and target.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));
                    marker.setTitle(title);
                    marker.showInfoWindow();
                    // Frames repeat every 16 ms until t reaches 1, and then the next segment
                    // starts.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        // Every recursive call passes false, so after the first segment the marker
                        // is always left visible.
                        if (hideMarker) {
                            marker.setVisible(false);
                        } else {
                            marker.setVisible(true);
                        }
                        animateMarker(marker, false, position + 1);
                    }
                }
            });
        }
    }

    @Override
    public void onDateSet(long date) {

    }

    @Override
    public void onTimeSet(long date, long time) {
        Date myDate = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        if (isEnd) {
            mToEditText.setText(formatter.format(myDate));
        }else{
            mFromEditText.setText(formatter.format(myDate));
        }
    }

    /**
     * Handles replies from both the live and history requests: clears the previous drawing and
     * list, parses "data" into positions, draws the track, and sets the play button.
     */
    private Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
        @Override
        @SuppressLint("RestrictedApi")
        public void onResponse(final JSONObject response) {
            try {
                showProgress(false);
                // A response that comes before onMapReady has no map to draw on and is dropped.
                if (mMap == null) {
                    return;
                }
                if (polylines.size() > 0) {
                    for (Polyline polyline : polylines) {
                        polyline.remove();
                    }
                }
                positions.clear();
                // Clearing the map also removes every marker, including the one the marker field
                // still refers to until it is reassigned below.
                mMap.clear();

                // When success is false, the map stays empty, positions stays empty and the play
                // button is hidden.
                if (response.getBoolean("success")){
                    polylines = new ArrayList<>();
                    PolylineOptions rectOptions = new PolylineOptions();
                    rectOptions.color(getResources().getColor(COLORS[0]));
                    rectOptions.width(13);
                    for (int i =0 ; i <  response.getJSONArray("data").length(); i++ ){
                        JSONObject jObj  = (JSONObject) response.getJSONArray("data").get(i);
                        Position position = new Position();
                        position.positionID = jObj.getLong("positionID");
                        position.carID = jObj.getInt("carID");
                        position.pointed = jObj.getInt("pointed");
                        position.lo = jObj.getDouble("lo");
                        position.la = jObj.getDouble("la");
                        position.speed = jObj.getInt("speed");
                        // The raw direction value is multiplied by 45, so a value of 2 is stored
                        // as 90.
                        position.direction = jObj.getInt("direction")*45;
                        position.status = jObj.getString("status");
                        position.gpsTime_str = jObj.getString("gpsTime_str");
                        positions.add(position);
                        // The last point gets the camera move at zoom 16 and the scaled car
                        // marker, which becomes the marker field. The first point, when it is not
                        // also the last, gets an azure default marker. With a single point, only
                        // the car marker is drawn.
                        if (i == response.getJSONArray("data").length() -1 ){
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                                    new CameraPosition.Builder()
                                            .target(new LatLng(position.la, position.lo))
                                            .zoom(16)
                                            .bearing(0) // Sets the orientation of the camera
                                            .tilt(0) // Specifies the viewing angle
                                            .build()));
                            Bitmap b = ((BitmapDrawable)getResources().getDrawable(R.mipmap.ic_online)).getBitmap();
                            Bitmap bitmapMarker = Bitmap.createScaledBitmap(b, 50, 50, false);

                            marker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(position.la, position.lo))
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker))
                                    .title(carname));
                            marker.showInfoWindow();
                        }else if (i == 0){
                            mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(position.la, position.lo))
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))
                                    .showInfoWindow();
                        }
                        // Every point, including the first and last, is added to the one polyline
                        // in reply order.
                        rectOptions.add(new LatLng(position.la, position.lo));
                    }
                    Polyline polyline = mMap.addPolyline(rectOptions);
                    polylines.add(polyline);
                }

                // Two points are the minimum for animateMarker to have a segment to replay.
                if (positions.size() > 1) {
                    mPlayButton.setVisibility(View.VISIBLE);
                }else{
                    mPlayButton.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                // Points parsed before the bad entry stay in positions, but the play button is not
                // updated on this path.
                mErrorListener.onErrorResponse(new ParseError(e));
            }


        }
    };

    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showProgress(false);
            // The error text comes from VolleyErrorHelper; showMessage skips the dialog if the
            // activity is finishing.
            showMessage(getString(R.string.alert_title_attention), VolleyErrorHelper.getMessage(error, getBaseContext()));
        }
    };

    /**
     * Shows or hides the progress UI.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set at once so that the view is shown before its fade-in. The end listener
        // sets it again once the alpha animation finishes.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Resource ids for polyline colors; mListener draws with the first entry.
     */
    private static final int[] COLORS = new int[]{R.color.primary_dark, R.color.primary,
            R.color.primary_light, R.color.accent, R.color.primary_dark_material_light};
}
