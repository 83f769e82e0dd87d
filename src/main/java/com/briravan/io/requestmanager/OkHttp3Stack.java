/*
 * Carries out a Volley request over OkHttp on Volley's network thread. Each call derives a client
 * with the request's timeout and copies in the request's own headers, then Volley's extra headers.
 * A POST also gets the request body with its content type. The call runs blocking, and its status,
 * headers and body stream are handed back as a Volley HttpResponse.
 */
package com.briravan.io.requestmanager;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack over OkHttp 3: each Volley request is sent as one OkHttp call with the
 * request's timeout, headers, method and body.
 */
public class OkHttp3Stack extends BaseHttpStack {

    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        // newBuilder shares the base client's connection pool, so a new client per request changes
        // only the three timeouts. A 2500 ms Volley timeout bounds connect, read and write at 2500
        // ms each.
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // addHeader does not replace an existing value, so a name present in both maps is sent
        // twice.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // The app sends POST requests with a body; Volley's image loader sends GET.
        if (request.getMethod() == Request.Method.POST) {
            byte[] body = request.getBody();
            // A null body is sent as an empty array because RequestBody.create cannot take null.
            // Without post(), the builder makes a GET.
            builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body));
        }

        Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        // Headers are copied by index so that repeated names, such as several Set-Cookie lines,
        // stay separate.
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody body = response.body();
        return new HttpResponse(response.code(), headers, (int) body.contentLength(), body.byteStream());
    }
}
