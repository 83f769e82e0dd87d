/*
 * Turns a Volley error into a message string to show the user. Timeouts, unrecognised errors and
 * most server failures map to a generic connection-error string. Connectivity failures get an
 * offline string. Server responses with status 401, 404 or 422 may instead carry their own text in
 * a JSON "error" field.
 */
package com.briravan.io.requestmanager;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briravan.R;

import java.util.Map;

public class VolleyErrorHelper {
    /**
     * Takes Object so any error can be passed; anything that is not one of the checked Volley
     * types falls through to the generic message.
     */
    public static String getMessage(Object error, Context context) {
        String mensaje;
        if (error instanceof TimeoutError) {
            mensaje = context.getResources().getString(R.string.alert_message_conexionerror);
        }else if (isServerProblem(error)) {
            mensaje = handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            mensaje = context.getResources().getString(R.string.alert_message_internetout);
        } else {
            mensaje = context.getResources().getString(R.string.alert_message_conexionerror);
        }
        return mensaje;
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    private static String handleServerError(Object error, Context context) {
        Map<String, String> errorMap;
        // The cast is only reached after isServerProblem matched, so the object is a VolleyError
        // subclass.
        VolleyError volleyError = (VolleyError) error;

        NetworkResponse response = volleyError.networkResponse;

        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        // Decodes the body with the platform default charset and parses it as a
                        // flat string map. For example, {"error":"Bad user"} yields "Bad user". A
                        // body that is not such an object throws, and the error is printed.
                        errorMap = new Gson().fromJson(new String(response.data), new TypeToken<Map<String, String>>() {
                        }.getType());
                        if (errorMap != null && !errorMap.isEmpty() && errorMap.containsKey("error")) {
                            return errorMap.get("error");
                    } }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Reached when parsing fails or no "error" key exists, giving Volley's own
                    // message for the error.
                    return volleyError.getMessage();
                default:
                    // Any other status, such as 500, gets the generic connection-error text.
                    return context.getResources().getString(R.string.alert_message_conexionerror);
            }
        }else{

            // A server error without a response has no body to read, so the generic text is used.
            return context.getResources().getString(R.string.alert_message_conexionerror);
        }
    }
}
