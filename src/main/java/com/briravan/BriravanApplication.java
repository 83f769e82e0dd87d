/*
 * Application subclass that, once per process, sets up Crashlytics, the default shared
 * preferences, a Volley request queue and RequestManager, and exposes itself through a static
 * accessor. It also carries a server session across requests: checkSessionCookie copies the
 * session id from a response's Set-Cookie header into preferences, and addSessionCookie puts it
 * back into a request's Cookie header. Both cookie methods need onCreate to have run, because
 * _preferences is only assigned there.
 */
package com.briravan;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.briravan.io.requestmanager.RequestManager;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public class BriravanApplication extends Application {

    private RequestQueue _requestQueue;
    private SharedPreferences _preferences;

    /**
     * Assigned in onCreate, so get() returns null until the Application has been created.
     */
    private static BriravanApplication _instance;

    public static BriravanApplication get() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is started first so failures in the setup below are reported too.
        Fabric.with(this, new Crashlytics());

        _instance = this;

        _preferences = PreferenceManager.getDefaultSharedPreferences(this);

        _requestQueue = Volley.newRequestQueue(this);
        // Called here with the application context; AlarmReceiver later uses the no-argument
        // getInstance().
        RequestManager.getInstance(getApplicationContext());
    }

    public RequestQueue getRequestQueue() {
        return _requestQueue;
    }

    private static final String COOKIE_KEY = "Cookie";
    private static final String SET_COOKIE_KEY = "Set-Cookie";
    private static final String SESSION_COOKIE = "ASP.NET_SessionId";


    /**
     * Checks the response headers for session cookie and saves it
     * if it finds it.
     * @param headers Response Headers.
     */
    public final void checkSessionCookie(Map<String, String> headers) {
        // The Map holds one value per header name, so only the single Set-Cookie value it carries
        // is checked.
        if (headers.containsKey(SET_COOKIE_KEY)
                && headers.get(SET_COOKIE_KEY).startsWith(SESSION_COOKIE)) {
            String cookie = headers.get(SET_COOKIE_KEY);
            if (cookie.length() > 0) {
                // "ASP.NET_SessionId=abc123; path=/" becomes "ASP.NET_SessionId=abc123", then
                // "abc123"; an emptied "ASP.NET_SessionId=" stores "", which drops the session.
                String[] splitCookie = cookie.split(";");
                // The limit of 2 keeps any '=' inside the value, e.g. "ASP.NET_SessionId=a=b"
                // gives "a=b".
                String[] splitSessionId = splitCookie[0].split("=", 2);
                cookie = splitSessionId[1];
                SharedPreferences.Editor prefEditor = _preferences.edit();
                prefEditor.putString(SESSION_COOKIE, cookie);
                // commit() writes synchronously, so the id is stored before the next request reads
                // it.
                prefEditor.commit();
            }
        }
    }
    /**
     * Adds session cookie to headers if exists.
     * @param headers Request Headers.
     */
    public final void addSessionCookie(Map<String, String> headers) {
        // The empty default means no session has been stored, and then the headers are left
        // unchanged.
        String sessionId = _preferences.getString(SESSION_COOKIE, "");
        if (sessionId.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(SESSION_COOKIE);
            builder.append("=");
            builder.append(sessionId);
            // The session cookie goes first and any existing cookies follow, e.g.
            // "ASP.NET_SessionId=abc123; lang=en".
            if (headers.containsKey(COOKIE_KEY)) {
                builder.append("; ");
                builder.append(headers.get(COOKIE_KEY));
            }
            headers.put(COOKIE_KEY, builder.toString());
        }
    }

}
