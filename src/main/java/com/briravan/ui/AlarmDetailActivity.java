/*
 * Lets the user create or edit one alarm for the current user and car: a title, a time of day and
 * a set of weekdays. onCreate fills the form from an Alarm passed in the "alarm" extra, or else
 * gives the fresh Alarm a time-based id. Time-picker and day-button clicks write straight into
 * that alarm field. The floating button runs validateAlarm, which checks the form, stores the
 * alarm in a JSON list in the default SharedPreferences under the key user + "_" + carId, and
 * schedules a daily repeat through SimpleAlarmManager. setAlarms and getAlarms are static, so
 * other screens read and write the same list without an instance.
 */
package com.briravan.ui;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briravan.R;
import com.briravan.io.model.Alarm;
import com.briravan.toolbox.SimpleAlarmManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class AlarmDetailActivity extends AppCompatActivity {

    private FloatingActionButton fab;
    private EditText name_editText;
    private TextView time_textView;
    private Button mondayButton;
    private Button tuesdayButton;
    private Button wednesdayButton;
    private Button thursdayButton;
    private Button fridayButton;
    private Button saturdayButton;
    private Button sundayButton;
    /**
     * The alarm being edited; the form writes into it as the user picks values, and validateAlarm
     * saves this same object.
     */
    private Alarm alarm = new Alarm();
    /**
     * User name read in onCreate; joined with carId it forms the storage key for this car's alarm
     * list.
     */
    private String user = new String();
    /**
     * Taken from the "carid" extra, defaulting to 0 when the extra is absent.
     */
    private int carId;
    private String carName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The user name comes from a named preferences file, while the alarm lists are kept in the
        // default preferences file.
        SharedPreferences sharedPreferences = getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE);
        user = sharedPreferences.getString("user", "");
        carId = getIntent().getIntExtra("carid", 0);
        carName = getIntent().getStringExtra("carname");
        getWindow().setWindowAnimations(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(user + " - " + carName);
        name_editText = (EditText)findViewById(R.id.title_editText);
        time_textView = (TextView)findViewById(R.id.time_label);
        mondayButton=(Button)findViewById(R.id.mon_button);
        tuesdayButton=(Button)findViewById(R.id.tue_button);
        wednesdayButton=(Button)findViewById(R.id.wed_button);
        thursdayButton=(Button)findViewById(R.id.thu_button);
        fridayButton=(Button)findViewById(R.id.fri_button);
        saturdayButton=(Button)findViewById(R.id.sat_button);
        sundayButton=(Button)findViewById(R.id.sun_button);
        // An "alarm" extra means an existing alarm is being edited; it keeps its id, so saving
        // replaces the stored copy instead of adding a second one.
        if(getIntent().getParcelableExtra("alarm") != null)
        {
            alarm = getIntent().getParcelableExtra("alarm");
            name_editText.setText(alarm.title);
            // Stored times are unpadded "H:M" strings; each part below 10 gets a leading zero for
            // display, e.g. "7:5" shows as 07:05, "9:30" as 09:30 and "14:5" as 14:05.
            if(alarm != null && alarm.time != null && alarm.time.split(":").length >= 2){
                if(Integer.parseInt(alarm.time.split(":")[0]) < 10 && Integer.parseInt(alarm.time.split(":")[1]) < 10){
                    time_textView.setText("0" + Integer.parseInt(alarm.time.split(":")[0]) + ":0" + Integer.parseInt(alarm.time.split(":")[1]));
                }else if(Integer.parseInt(alarm.time.split(":")[0]) < 10){
                    time_textView.setText("0" + Integer.parseInt(alarm.time.split(":")[0]) + ":" + Integer.parseInt(alarm.time.split(":")[1]));
                }else if(Integer.parseInt(alarm.time.split(":")[1]) < 10){
                    time_textView.setText(Integer.parseInt(alarm.time.split(":")[0]) + ":0" + Integer.parseInt(alarm.time.split(":")[1]));
                }else{
                    time_textView.setText(alarm.time);
                }
            }
            // Only selected days are recolored here, to the primary color that onBtnClicked later
            // reads as the selected state.
            if(alarm.isMonday) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    mondayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    mondayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            if(alarm.isTuesday) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    tuesdayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    tuesdayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            if(alarm.isWednesday) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    wednesdayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    wednesdayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            if(alarm.isThursday) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    thursdayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    thursdayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            if(alarm.isFriday) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    fridayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    fridayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            if(alarm.isSaturday) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    saturdayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    saturdayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            if(alarm.isSunday) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    sundayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    sundayButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        }else{
            // A new alarm takes the current epoch milliseconds as its id, which is what later
            // saves and scheduling match on.
            alarm.id = System.currentTimeMillis();
        }
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAlarm();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
    /**
     * Checks title, time and days in that order, showing an error dialog and returning at the
     * first missing one; only when all three are present does it save and schedule the alarm.
     */
    public void validateAlarm(){
        // The title is read from the field only at save time, unlike time and days, which are
        // written as the user picks them.
        alarm.title = name_editText.getText().toString().trim();
        if(alarm.title == null || alarm.title.length() == 0){
            // AlertDialog akan ditampilkan jika judul masih kosong
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_message_error)
                    .setMessage(R.string.alert_message_titleerror)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            alertDialog.show();
            return;
        }
        // For a new alarm, time stays null until the time picker has been confirmed at least once.
        if(alarm.time == null){
            // AlertDialog akan ditampilkan jika waktu masih kosong
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_message_error)
                    .setMessage(R.string.alert_message_timeerror)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            alertDialog.show();
            return;
        }
        // At least one of the seven day flags must be true before the alarm can be saved.
        if(!alarm.isMonday && !alarm.isTuesday && !alarm.isWednesday && !alarm.isThursday && !alarm.isFriday && !alarm.isSaturday && !alarm.isSunday){
            // AlertDialog akan ditampilkan jika belum ada hari yang dipilih
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_message_error)
                    .setMessage(R.string.alert_message_dayerror)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            alertDialog.show();
            return;
        }
        // Memanggil data list of alarm dari Shared Preference
        ArrayList<Alarm> alarms = getAlarms(getBaseContext(), user + "_" + carId);
        // Jika Alarm null, maka buat objek baru
        if (alarms == null) {
            alarms = new ArrayList<Alarm>();
        } else {
            // Jika bukan, periksa apakah sudah ada alarm dengan id ini. Jika ada alarm dengan ID, hapus yang lama
            for (Alarm s : alarms) {
                // Ids are compared with equals; the break matters because continuing a for-each
                // after removing from the list would throw ConcurrentModificationException. Since
                // the new copy is appended afterwards, an edited alarm moves to the end of the
                // list.
                if (s.id.equals(alarm.id)) {
                    alarms.remove(s);
                    break;
                }
            }
        }
        // Tambahkan alarm terbaru
        alarms.add(alarm);
        // Konversi ke JSON dan simpan di Shared Preference
        setAlarms(getBaseContext(), alarms, user + "_" + carId);
        // Hour and minute are parsed from the "H:M" string, e.g. "7:5" gives hour 7 and minute 5,
        // and the alarm repeats every AlarmManager.INTERVAL_DAY; registration is keyed by alarm
        // id, car id and user.
        if(alarm != null && alarm.time != null && alarm.time.split(":").length >= 2){
            // Ulangi setiap hari (86400000 ms)
            new SimpleAlarmManager(AlarmDetailActivity.this).setup(AlarmManager.INTERVAL_DAY, Integer.parseInt(alarm.time.split(":")[0]), Integer.parseInt(alarm.time.split(":")[1]), 0).register(alarm.id, carId, user).start();
        }
        // The screen closes only when the user presses OK on this confirmation, so the save
        // message is always seen first.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.alert_message_saveok)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                }})
                .create();
        alertDialog.show();
    }

    /**
     * Click handler for the time button and the seven day buttons, choosing its action by the
     * clicked view's id.
     */
    public void onBtnClicked(View v){
        if(v.getId() == R.id.time_button){
            final Calendar c = Calendar.getInstance();
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            int mMinute = c.get(Calendar.MINUTE);
            // The picker opens at the current time in 24-hour mode; on confirm the choice is
            // stored unpadded and shown padded, e.g. 8 and 3 store "8:3" and display 08:03.
            TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    alarm.time = selectedHour+":"+ selectedMinute;
                    if(alarm != null && alarm.time != null && alarm.time.split(":").length >= 2){
                        if(Integer.parseInt(alarm.time.split(":")[0]) < 10 && Integer.parseInt(alarm.time.split(":")[1]) < 10){
                            time_textView.setText("0" + Integer.parseInt(alarm.time.split(":")[0]) + ":0" + Integer.parseInt(alarm.time.split(":")[1]));
                        }else if(Integer.parseInt(alarm.time.split(":")[0]) < 10){
                            time_textView.setText("0" + Integer.parseInt(alarm.time.split(":")[0]) + ":" + Integer.parseInt(alarm.time.split(":")[1]));
                        }else if(Integer.parseInt(alarm.time.split(":")[1]) < 10){
                            time_textView.setText(Integer.parseInt(alarm.time.split(":")[0]) + ":0" + Integer.parseInt(alarm.time.split(":")[1]));
                        }else{
                            time_textView.setText(alarm.time);
                        }
                    }
                }
            }, mHour, mMinute, true);
            mTimePicker.setTitle("Select Time");
            mTimePicker.show();
        }else if(v.getId() == R.id.mon_button
                || v.getId() == R.id.tue_button
                || v.getId() == R.id.wed_button
                || v.getId() == R.id.thu_button
                || v.getId() == R.id.fri_button
                || v.getId() == R.id.sat_button
                || v.getId() == R.id.sun_button){
            // The button's text color is the selection state: white means unselected, so a white
            // button turns primary and selects its day, while any other color turns white and
            // deselects it.
            boolean isSelected = true;
            // Context.getColor exists from API 23; older versions use the Resources form, which
            // compares against the same color values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                Button button = ((Button) v);
                if (button.getCurrentTextColor() == getColor(android.R.color.white)){
                    button.setTextColor(getColor(R.color.colorPrimary));
                }else{
                    button.setTextColor(getColor(android.R.color.white));
                    isSelected = false;
                }
            }else{
                Button button = ((Button) v);
                if (button.getCurrentTextColor() == getResources().getColor(android.R.color.white)){
                    button.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    button.setTextColor(getResources().getColor(android.R.color.white));
                    isSelected = false;
                }
            }
            // Maps the clicked button's id to its day flag, so the alarm always mirrors what the
            // buttons show.
            if(v.getId() == R.id.mon_button){
                alarm.isMonday = isSelected;
            }else if(v.getId() == R.id.tue_button){
                alarm.isTuesday = isSelected;
            }else if(v.getId() == R.id.wed_button){
                alarm.isWednesday = isSelected;
            }else if(v.getId() == R.id.thu_button){
                alarm.isThursday = isSelected;
            }else if(v.getId() == R.id.fri_button){
                alarm.isFriday = isSelected;
            }else if(v.getId() == R.id.sat_button){
                alarm.isSaturday = isSelected;
            }else if(v.getId() == R.id.sun_button){
                alarm.isSunday = isSelected;
            }
        }
    }

    // Mengubah seluruh data list of alarm dalam format Json di Shared Preference
    public static void setAlarms(Context context, List<Alarm> alarms, String user){
        // Overwrites the whole list stored under the given key (callers pass user + "_" + carId,
        // e.g. "user1_3") with a Gson JSON array; apply writes to disk in the background.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonAlarms = gson.toJson(alarms);
        editor.putString(user, jsonAlarms);
        editor.apply();
    }

    // Menggambil seluruh data list of alarm dalam format Json di Shared Preference
    public static ArrayList<Alarm> getAlarms(Context context, String user){
        // Returns null rather than an empty list when nothing is stored under the key, so callers
        // must check for null, as validateAlarm does.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(user, "");
        // The anonymous TypeToken subclass captures List<Alarm>, so Gson builds Alarm elements
        // instead of generic maps.
        Type type = new TypeToken<List<Alarm>>(){}.getType();
        if(json.equals("")){
            return null;
        }else{
            // Gson builds an ArrayList for a List type, which is what this return relies on.
            return gson.fromJson(json, type);
        }
    }
}
