/*
 * Drives RequestProxy against the local tracking server that setUp starts for each test. The tests
 * cover login and the session cookie, form-encoded command bodies, position queries,
 * VolleyErrorHelper messages and the image loader cache. Each request reports into the shared
 * answer and error references through the two listener fields, and awaitAnswer polls the main
 * looper until one of them is filled. setUp stores "demo" as the user because requests read the
 * user from preferences. tearDown stops the server, and the next setUp starts a new one on a free
 * port.
 */
package com.briravan.io.requestmanager;

import static com.briravan.ServerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.briravan.BriravanApplication;
import com.briravan.R;
import com.briravan.ServerTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class RequestProxyTest {

    private Context context;
    private TrackingServer server;
    private RequestProxy proxy;
    /**
     * One request is in flight at a time, so a single slot for each outcome is enough.
     */
    private final AtomicReference<JSONObject> answer = new AtomicReference<>();
    private final AtomicReference<VolleyError> error = new AtomicReference<>();
    private final Response.Listener<JSONObject> listener = answer::set;
    private final Response.ErrorListener errorListener = error::set;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ServerTestSupport.startServer(context);
        context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).edit().putString("user", "demo").commit();
        proxy = RequestManager.getInstance().doRequest();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject login(String pass) throws Exception {
        proxy.login(context, "demo", pass, listener, errorListener);
        return awaitAnswer();
    }

    /**
     * Returns null when the error listener fired instead, which is how the tests detect a refusal.
     */
    private JSONObject awaitAnswer() throws Exception {
        await(() -> answer.get() != null || error.get() != null);
        // Clearing the answer keeps the next await from returning at once on a stale value. The
        // error is left set, so tests that check it clear it themselves before the next request.
        return answer.getAndSet(null);
    }

    @Test
    public void loginKeepsSessionCookieAndCarListSendsIt() throws Exception {
        assertTrue(login("demo123").getBoolean("success"));
        // A successful login stores the ASP.NET_SessionId cookie in default preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getString("ASP.NET_SessionId", "").isEmpty());

        proxy.getCarList(context, listener, errorListener);
        // The car list succeeds here because the stored cookie goes with the request. Without a
        // login the same call fails with the session message in the error test below.
        JSONArray groups = awaitAnswer().getJSONArray("data");
        assertEquals(2, groups.length());
        assertEquals("North fleet", groups.getJSONObject(0).getString("name"));
        assertEquals(12, groups.getJSONObject(0).getJSONArray("cars").getJSONObject(1).getInt("id"));

        // A server that ends the session sends the cookie back empty.
        BriravanApplication.get().checkSessionCookie(Collections.singletonMap("Set-Cookie", "ASP.NET_SessionId=; path=/"));
        // The empty cookie replaces the stored value rather than removing it, so the null default
        // is not returned.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("ASP.NET_SessionId", null));
    }

    @Test
    public void commandBodyReachesServer() throws Exception {
        // Form bodies keep names and passwords with '&', '=' and '+' whole.
        proxy.login(context, "ana&co+1", "pw=1+2&3", listener, errorListener);
        // The server accepting these credentials shows the form body delivered them intact.
        assertTrue(awaitAnswer().getBoolean("success"));
        // Commands take the user from preferences, not from the login, so it is set to the same
        // awkward name.
        context.getSharedPreferences("Q3smartPreferences", Context.MODE_PRIVATE).edit().putString("user", "ana&co+1").commit();
        proxy.cmdOverSpeedAlarm(context, 80, 41, listener, errorListener);
        assertTrue(awaitAnswer().getBoolean("success"));
        // 41, the second numeric argument, comes before 80 in the recorded line, and the user name
        // arrives whole.
        assertEquals("ana&co+1 0 41 80", server.getCommands().get(0));
    }

    @Test
    public void positionAndHistory() throws Exception {
        login("demo123");
        proxy.getGps(context, 11, listener, errorListener);
        JSONArray latest = awaitAnswer().getJSONArray("data");
        assertEquals(1, latest.length());
        assertEquals(1004, latest.getJSONObject(0).getLong("positionID"));

        // Only the points inside the time window come back, two of them, in ascending id order,
        // while the latest position is a later one.
        proxy.getGpsHistory(context, 11, "2026-12-01 08:04:00", "2026-12-01 08:11:00", listener, errorListener);
        JSONArray track = awaitAnswer().getJSONArray("data");
        assertEquals(2, track.length());
        assertEquals(1002, track.getJSONObject(0).getLong("positionID"));
        assertEquals(1003, track.getJSONObject(1).getLong("positionID"));
    }

    @Test
    public void errorMessagesForRefusalMissingSessionAndNoServer() throws Exception {
        // login returns null because the refusal went to the error listener.
        assertEquals(null, login("wrong"));
        assertEquals("Wrong user name or password", VolleyErrorHelper.getMessage(error.getAndSet(null), context));

        // Only the failed login ran in this test, so the car list is refused for want of a
        // session.
        proxy.getCarList(context, listener, errorListener);
        awaitAnswer();
        assertEquals("Session expired, log in again", VolleyErrorHelper.getMessage(error.getAndSet(null), context));

        // With the server stopped, the next request cannot connect, and the error maps to the
        // no-internet string.
        server.stop();
        proxy.getGps(context, 11, listener, errorListener);
        awaitAnswer();
        assertEquals(context.getString(R.string.alert_message_internetout), VolleyErrorHelper.getMessage(error.get(), context));
    }

    @Test
    public void imageLoaderCachesUntilRemoved() throws Exception {
        // Any PNG works, since the handler returns these bytes for every path.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_online.png"));
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        try {
            String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/car.png";
            AtomicReference<ImageLoader.ImageContainer> loaded = new AtomicReference<>();
            ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // The listener can be called first with an empty container while the load
                    // runs, so only a call with a bitmap counts as loaded.
                    if (response.getBitmap() != null) {
                        loaded.set(response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError e) {
                    error.set(e);
                }
            };
            proxy.getImageLoader().get(url, imageListener);
            await(() -> loaded.get() != null);
            // A second get for the same URL is answered from the memory cache, so the bitmap is
            // there at once.
            assertNotNull(proxy.getImageLoader().get(url, imageListener).getBitmap());

            // After removeFromCache the next get starts a new load and returns without a bitmap.
            proxy.removeFromCache();
            assertEquals(null, proxy.getImageLoader().get(url, imageListener).getBitmap());
        } finally {
            images.stop(0);
        }
    }
}
