/*
 * Builds and queues every HTTP call the app makes through one Volley request queue and serves
 * images through an ImageLoader backed by an in-memory bitmap cache. Each request method reads the
 * server base address from shared preferences, appends an action path, and builds a form-encoded
 * body. It then wraps the body in a JSON request with a 20-second retry policy and adds it to the
 * queue. Results arrive only through the caller's listener and error listener. The queue and the
 * cache live as long as this object, so one instance should be shared.
 */
package com.briravan.io.requestmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.briravan.GlobalParams;

import org.json.JSONObject;

public class RequestProxy {
    /**
     * Holds the single queue that every request method adds to; it is created in the constructor
     * and never replaced.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * Shared by the ImageLoader adapter below and by removeFromCache, so clearing it affects every
     * image loaded through getImageLoader.
     */
    private final BitmapLruCache mCache = new BitmapLruCache();

    public RequestProxy(Context context) {
        // Uses the application context so the queue does not keep an Activity alive. The queue is
        // also started here, so requests run as soon as they are added.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttp3Stack());
        // Adapts the ImageLoader cache interface onto mCache. ImageLoader checks getBitmap before
        // fetching, and it calls putBitmap after a download completes.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                mCache.put(key, bitmap);
            }

            @Override
            public Bitmap getBitmap(String key) {
                return mCache.get(key);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Drops every cached bitmap. Later image loads go back to the network until the cache refills.
     */
    public void removeFromCache() {
        mCache.evictAll();
    }
    //region requests
    public void login(final Context context, String user, String pass, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Each call reads the host again, so a changed server address takes effect on the next
        // request without rebuilding this object.
        String url = context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("serverHost", null) + "/data.aspx?action=login";
        // Uri.encode percent-escapes the credentials so that '&' or '=' inside them cannot split
        // the form fields; for example "a&b" is sent as "a%26b".
        String body = "username="+Uri.encode(user)+"&userpass="+Uri.encode(pass);

        JsonObjectWhitHeadersRequest jsonRequest = new JsonObjectWhitHeadersRequest(Request.Method.POST, url, body, listener, errorListener);
        // Waits 20000 ms and allows one retry. Volley's DefaultRetryPolicy grows the timeout by
        // itself times 1.0, so the retry waits 40000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mRequestQueue.add(jsonRequest);
    }


    /**
     * Sends no body; the request itself carries whatever the server needs to identify the session.
     */
    public void getCarList(final Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("serverHost", null) + "/datalist.aspx?action=tree_groupcars2";

        JsonObjectCustomRequest jsonRequest = new JsonObjectCustomRequest(Request.Method.POST, url, listener, errorListener);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mRequestQueue.add(jsonRequest);
    }


    public void cmdPowerOn(final Context context, int carId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("serverHost", null) + "/data.aspx?action=order_send";
        // The username comes from shared preferences rather than a parameter, so the user key must
        // be stored (typically after login) before any command is sent.
        String body = "username="+ Uri.encode(context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("user", null))+"&cmd="+GlobalParams.CMD_POWER_ON+"&carid="+Integer.toString(carId);

        JsonObjectWhitHeadersRequest jsonRequest = new JsonObjectWhitHeadersRequest(Request.Method.POST, url, body, listener, errorListener);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mRequestQueue.add(jsonRequest);
    }

    public void cmdPowerOff(final Context context, int carId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("serverHost", null) + "/data.aspx?action=order_send";
        String body = "username="+ Uri.encode(context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("user", null))+"&cmd="+GlobalParams.CMD_POWER_OFF+"&carid="+Integer.toString(carId);

        JsonObjectWhitHeadersRequest jsonRequest = new JsonObjectWhitHeadersRequest(Request.Method.POST, url, body, listener, errorListener);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mRequestQueue.add(jsonRequest);
    }

    public void cmdOilOn(final Context context, int carId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("serverHost", null) + "/data.aspx?action=order_send";
        String body = "username="+ Uri.encode(context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("user", null))+"&cmd="+GlobalParams.CMD_OIL_ON+"&carid="+Integer.toString(carId);

        JsonObjectWhitHeadersRequest jsonRequest = new JsonObjectWhitHeadersRequest(Request.Method.POST, url, body, listener, errorListener);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mRequestQueue.add(jsonRequest);
    }

    /**
     * Same order_send action as the power commands, plus a value field; for example value 80 and
     * carId 7 end the body with "&carid=7&value=80".
     */
    public void cmdOverSpeedAlarm(final Context context, int value, int carId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("serverHost", null) + "/data.aspx?action=order_send";
        String body = "username="+ Uri.encode(context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("user", null))+"&cmd="+GlobalParams.CMD_OVERSPEEDALARM+"&carid="+Integer.toString(carId)+"&value="+Integer.toString(value);

        JsonObjectWhitHeadersRequest jsonRequest = new JsonObjectWhitHeadersRequest(Request.Method.POST, url, body, listener, errorListener);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mRequestQueue.add(jsonRequest);
    }

    public void cmdSetBackMod(final Context context, int value, int carId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("serverHost", null) + "/data.aspx?action=order_send";
        String body = "username="+ Uri.encode(context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("user", null))+"&cmd="+GlobalParams.CMD_SETBACKMOD+"&carid="+Integer.toString(carId)+"&value="+Integer.toString(value);

        JsonObjectWhitHeadersRequest jsonRequest = new JsonObjectWhitHeadersRequest(Request.Method.POST, url, body, listener, errorListener);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mRequestQueue.add(jsonRequest);
    }

    /**
     * Asks for the latest position of one car; only the car id is sent.
     */
    public void getGps(final Context context, int carId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("serverHost", null) + "/data.aspx?action=querygpsdata2";
        String body = "carid="+Integer.toString(carId);

        JsonObjectWhitHeadersRequest jsonRequest = new JsonObjectWhitHeadersRequest(Request.Method.POST, url, body, listener, errorListener);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mRequestQueue.add(jsonRequest);
    }

    public void getGpsHistory(final Context context, int carId, String dateStart, String dateEnd, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).getString("serverHost", null) + "/data.aspx?action=querygpshistorydata2";
        // The start and end strings are inserted into the body unchanged, so the caller must pass
        // them already in the form the server expects.
        String body = "carid="+Integer.toString(carId)+"&timestart="+dateStart+"&timeend="+dateEnd+"&type=1";


        JsonObjectWhitHeadersRequest jsonRequest = new JsonObjectWhitHeadersRequest(Request.Method.POST, url, body, listener, errorListener);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mRequestQueue.add(jsonRequest);
    }
    //endregion
}
