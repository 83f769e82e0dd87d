/*
 * Starts the app. onCreate makes sure a server host is saved. onBtnClicked dispatches on the
 * clicked view's id: it either sends a login with the typed user and password, or asks for the
 * settings password before offering to edit the host. A reply with success true saves the user and
 * opens CarListActivity, and a failed request is shown as a message.
 */
package com.briravan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briravan.GlobalParams;
import com.briravan.R;
import com.briravan.io.requestmanager.RequestManager;
import com.briravan.io.requestmanager.VolleyErrorHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs the user in and opens the car list. Its settings, behind the settings
 * password, change the server host.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mUserEditText;
    private EditText mPasswordEditText;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        mUserEditText = (EditText) findViewById(R.id.user_edittext);
        mPasswordEditText = (EditText) findViewById(R.id.password_edittext);
        // This is the same preferences file that CarListActivity reads the user name from.
        sharedPreferences = getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE);
        // RequestProxy builds every URL from "serverHost"; the default stands until the settings
        // change it.
        if (!sharedPreferences.contains("serverHost")) {
            // The default is written only when the key is absent, so a host saved through the
            // settings survives later launches.
            sharedPreferences.edit().putString("serverHost", GlobalParams.HOST_DEFAULT).apply();
        }
    }

    public void onBtnClicked(View v) {
        if (v.getId() == R.id.login_button) {
            // The user is trimmed but the password is sent as typed, so any spaces in it count.
            String user = mUserEditText.getText().toString().trim();
            String pass = mPasswordEditText.getText().toString();
            // If either field is empty, a message is shown and no request is sent.
            if (user.length() == 0 || pass.length() == 0) {
                showMessage(getString(R.string.alert_message_error), getString(R.string.alert_message_emptyfield));
                return;
            }
            RequestManager.getInstance().doRequest().login(getBaseContext(), user, pass, mListener, mErrorListener);
        } else if (v.getId() == R.id.settings_button) {
            final EditText passEditText = new EditText(this);
            passEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passEditText.setHint(R.string.label_password);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.label_settings)
                    .setView(passEditText)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The entry is compared with equals, so case and spaces count. A wrong
                            // entry shows an error and leaves the host unchanged.
                            if (passEditText.getText().toString().equals(GlobalParams.PASS_SETTINGS)) {
                                showHostSetting();
                            } else {
                                showMessage(getString(R.string.alert_message_error), getString(R.string.alert_message_wrongpassword));
                            }
                        }
                    })
                    .setNegativeButton(R.string.alert_button_cancel, null)
                    .show();
        }
    }

    private void showHostSetting() {
        final EditText hostEditText = new EditText(this);
        hostEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // The field opens with the saved host, or with the default when none is saved.
        hostEditText.setText(sharedPreferences.getString("serverHost", GlobalParams.HOST_DEFAULT));
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_server_host)
                .setView(hostEditText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty or blank entry is refused and the saved host stays; otherwise
                        // the trimmed text replaces it.
                        if (hostEditText.getText().toString().trim().length() > 0) {
                            sharedPreferences.edit().putString("serverHost", hostEditText.getText().toString().trim()).apply();
                        } else {
                            showMessage(getString(R.string.alert_message_error), getString(R.string.alert_message_emptyfield));
                        }
                    }
                })
                .setNegativeButton(R.string.alert_button_cancel, null)
                .show();
    }

    private void showMessage(String title, String message) {
        // Replies may arrive after the activity starts finishing, when a dialog could not be
        // shown.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    private Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // A reply with success false does nothing, with no message and no navigation. A
                // reply without success throws JSONException, which is only logged.
                if (response.getBoolean("success")) {
                    // The request layer sends "user" with each command.
                    sharedPreferences.edit().putString("user", mUserEditText.getText().toString().trim()).apply();
                    // LoginActivity stays on the back stack under the car list, since it is not
                    // finished.
                    startActivity(new Intent(getApplicationContext(), CarListActivity.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network failures and HTTP error statuses come here, and VolleyErrorHelper picks the
            // text.
            showMessage(getString(R.string.alert_title_attention), VolleyErrorHelper.getMessage(error, getBaseContext()));
        }
    };
}
