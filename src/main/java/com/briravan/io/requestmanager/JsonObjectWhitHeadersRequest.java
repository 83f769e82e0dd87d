/*
 * Sends a JSON request whose body the caller gives already form-encoded, and adds the saved
 * session cookie to the outgoing headers. The headers of every response go to the application
 * before the body is read. A successful body becomes a JSONObject, and a body that cannot be
 * decoded or parsed becomes a ParseError for the error listener.
 */
package com.briravan.io.requestmanager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.briravan.BriravanApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-object request whose body goes form-encoded. It sends the stored session cookie and
 * hands the response headers to BriravanApplication.checkSessionCookie, which keeps a new one.
 */
public class JsonObjectWhitHeadersRequest extends JsonRequest<JSONObject> {

    public JsonObjectWhitHeadersRequest(int method, String url, String body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The headers are copied into a HashMap because Volley's base getHeaders returns an empty
        // immutable map, which addSessionCookie could not write into.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        BriravanApplication.get().addSessionCookie(headers);
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // This runs before parsing, so a new cookie is kept even when the body then fails to
        // parse.
        BriravanApplication.get().checkSessionCookie(response.headers);
        try {
            // The charset comes from Content-Type, and UTF-8 is used when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
