/*
 * Reports a user's actions on an exhibitor to a logging endpoint. Each public exhibitor method
 * passes the exhibitor id, a value id (the document id or the literal 0), the fixed page number 5
 * and an action label to addInteraction. addInteraction reads the stored token and event id
 * through PreferencesNorralix and posts them as a JSON body on the shared VolleySingleton queue.
 * Replies are only logged, and nothing is returned to the caller.
 */
package com.norralix.brand2019.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.exhibitor.Exhibitor;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InteractionAPI {
    private String url = "https://apilog.eventapp.example/index.php";

    /**
     * Kept for the object's lifetime and used both to read preferences and to reach the Volley
     * queue.
     */
    private Context context;

    public InteractionAPI(Context context){
        this.context = context;
    }

    public void exhibitorLinkedin(Exhibitor exhibitor){
        addInteraction(exhibitor.getId(),0, 5, "exh_linkedin");
    }

    public void exhibitorTwitter(Exhibitor exhibitor){
        addInteraction(exhibitor.getId(),0, 5, "exh_twitter");
    }

    public void exhibitorInstagram(Exhibitor exhibitor){
        addInteraction(exhibitor.getId(),0, 5, "exh_instagram");
    }

    public void exhibitorFacebook(Exhibitor exhibitor){
        addInteraction(exhibitor.getId(),0, 5, "exh_facebook");
    }

    public void exhibitorWeb(Exhibitor exhibitor){
        addInteraction(exhibitor.getId(),0, 5, "exh_web");
    }

    /**
     * The only exhibitor method whose id_value is not the literal 0: it sends the document id, so
     * the log points at one document.
     */
    public void exhibitorDocument(Exhibitor exhibitor, Document document){
        addInteraction(exhibitor.getId(),document.getId(), 5, "exh_document");
    }

    public void exhibitorContact(Exhibitor exhibitor){
        addInteraction(exhibitor.getId(),0, 5, "exh_contact");
    }

    /**
     * Builds the parameter map, wraps it in a JSONObject and enqueues a POST. Volley sends it
     * later, so this returns before the server answers. Example: exhibitorWeb on exhibitor 12
     * sends id_content "12", id_value "0", page "5" and interaction_action "exh_web".
     */
    public void addInteraction(int id_content, int id_value, int page, String action){
        final String tokenShared = PreferencesNorralix.getToken(context);

        // Stop before building any request when no token is stored; the caller gets no sign that
        // nothing was sent.
        if (tokenShared.isEmpty()) return;

        Map<String, String> params = new HashMap<>();
        params.put("action", "interaction_insert");
        params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(context)));
        params.put("token",tokenShared);
        params.put("api_key","YOUR_API_KEY");
        params.put("id_content",String.valueOf(id_content));
        params.put("id_value",String.valueOf(id_value));
        params.put("page",String.valueOf(page));
        params.put("device","android");
        params.put("os","android");
        params.put("interaction_action",action);


        // The map becomes the JSON request body, and every value is a string, so page 5 goes out
        // as "5".
        final JSONObject jsonObject = new JSONObject(params);

        // Success only logs the server reply and failure only prints the stack trace, so the
        // outcome never reaches the UI.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("interactionnnnnnnnnnnn", "onResponse: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });


        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("interactionnnnnnnnnnnn", "onResponse: " + response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "interaction_insert");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(context)));
                params.put("token",tokenShared);
                params.put("api_key","YOUR_API_KEY");
                params.put("id_content",String.valueOf(id_content));
                params.put("id_value",String.valueOf(id_value));
                params.put("page",String.valueOf(page));
                params.put("device","android");
                params.put("os","android");
                params.put("interaction_action",action);

                return params;
            }
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Hands the JSON request to the app-wide queue, which performs the network call off the
        // calling thread.
        VolleySingleton.getInstance(context).addToRequestQueue(request);



    }
}
