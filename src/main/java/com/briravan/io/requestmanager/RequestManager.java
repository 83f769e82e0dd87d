package com.briravan.io.requestmanager;

import android.content.Context;

/**
 * Holds the one RequestProxy of the process. getInstance(Context) makes it at start;
 * getInstance() returns it to callers that have no context to give.
 */
public class RequestManager {

    private static RequestManager instance;

    private final RequestProxy mRequestProxy;

    private RequestManager(Context context) {
        mRequestProxy = new RequestProxy(context);
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public static synchronized RequestManager getInstance() {
        return instance;
    }

    public RequestProxy doRequest() {
        return mRequestProxy;
    }
}
