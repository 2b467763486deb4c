/*
 * Checks that a request queued through VolleySingleton is sent to the local BackendServer whose
 * base URL is in the "norralix.server" system property. Each test starts its own server, stores
 * the server's base URL in that property, and clears the property and stops the server afterwards.
 * The post helper sends a form POST and keeps running the main looper until a body or an error
 * text arrives.
 */
package com.norralix.brand2019.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.backend.BackendServer;
import com.norralix.brand2019.NorralixTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(NorralixTestRunner.class)
public class VolleySingletonTest {

    private BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start(0);
        // VolleySingleton.serverUrl reads this property, as the third test shows, so it must be
        // set before any request is queued.
        System.setProperty("norralix.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so a later test does not see this
        // server's address.
        System.clearProperty("norralix.server");
        server.stop();
    }

    /** The start's first request, sent to the code's URL, reaches the backend replacement. */
    @Test
    public void requestGoesToTheConfiguredServer() throws Exception {
        // The host in this URL is not contacted, because serverUrl swaps it for the local server's
        // base URL.
        JSONObject reply = new JSONObject(post("https://events.example/api/index.php", "multievent_get", "81"));
        assertEquals(0, reply.getInt("error"));
        // "result" holds JSON as a string, so it is parsed a second time to reach the events
        // array.
        JSONArray events = new JSONObject(reply.getString("result")).getJSONArray("events");
        assertEquals(6607, events.getJSONObject(0).getInt("id"));
    }

    @Test
    public void unknownEventGroupIsAnError() throws Exception {
        JSONObject reply = new JSONObject(post("https://events.example/api/index.php", "multievent_get", "999"));
        // Error 1 comes from the server itself. A transport failure would read -1, because post's
        // error listener writes that value.
        assertEquals(1, reply.getInt("error"));
    }

    @Test
    public void urlKeepsPathAndQueryOrStandsWithoutTheSetting() {
        // With the property set, only the scheme and host change: "/api/chat.php?x=1" is kept
        // after the local base URL.
        assertEquals(server.baseUrl() + "/api/chat.php?x=1",
                VolleySingleton.serverUrl("https://events-api.example/api/chat.php?x=1", "norralix.server"));
        // Once the property is cleared, serverUrl returns the given URL unchanged.
        System.clearProperty("norralix.server");
        assertEquals("https://events-api.example/api/chat.php",
                VolleySingleton.serverUrl("https://events-api.example/api/chat.php", "norralix.server"));
    }

    private String post(String url, final String action, final String multievent) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        StringRequest request = new StringRequest(Request.Method.POST, url, result::set,
                error -> result.set("{\"error\":-1,\"error_name\":\"" + error + "\"}")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("multievent", multievent);
                params.put("token", "");
                return params;
            }
        };
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(request);
        // Volley delivers responses through the main looper, which this test must run itself. The
        // loop allows at most 500 rounds of 20 ms, about ten seconds.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Null here means neither listener ran before the loop ran out.
        assertNotNull("no answer", result.get());
        return result.get();
    }
}
