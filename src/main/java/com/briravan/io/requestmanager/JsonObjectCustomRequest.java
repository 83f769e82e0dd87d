package com.briravan.io.requestmanager;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * A JsonObjectWhitHeadersRequest without a body: the session cookie is sent and kept the same way.
 */
public class JsonObjectCustomRequest extends JsonObjectWhitHeadersRequest {

    public JsonObjectCustomRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
    }
}
