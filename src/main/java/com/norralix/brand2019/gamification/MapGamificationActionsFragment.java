/*
 * Shows the gamification actions for the current event and the points each one earns. On view
 * creation it attaches an empty list and its adapter, then sends a Volley POST with the action
 * name, event id, token and platform. The response's result object is checked for six known keys
 * in a fixed order. Each key with non-zero points becomes a row with its own icon and localized
 * label, and the adapter is notified once at the end. Row taps and request errors add nothing.
 */
package com.norralix.brand2019.gamification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapGamificationActionsFragment extends Fragment {

    private RecyclerView recyclerView = null;
    /**
     * The same list object is given to the adapter, so the rows appended by parseJSONgetRankings
     * show up after notifyDataSetChanged.
     */
    private ArrayList<GamificationAction> arrayList = null;
    private GamificationActionAdapter gamificationActionAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_gamification_actions, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerGamificationActions);
        arrayList = new ArrayList<>();
        gamificationActionAdapter = new GamificationActionAdapter(getActivity(), this.arrayList, new GamificationActionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GamificationAction item) {

            }
        });
        recyclerView.setAdapter(gamificationActionAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The request starts after the adapter is attached, so the response fills a list that is
        // already bound to the view.
        getRankings();

        return rootView ;
    }

    /**
     * Volley sends the getParams map as form fields in the POST body and delivers both callbacks
     * on the main thread, which lets the response update the adapter directly.
     */
    private void getRankings(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The response can arrive after the fragment has been detached. Parsing
                        // needs getActivity() for resources, so the response is dropped when there
                        // is no activity.
                        if( getActivity() != null && isAdded() ) {
                            try {
                                parseJSONgetRankings(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a request error nothing is added, so the list keeps whatever it
                        // already shows.
                        if( getActivity() != null && isAdded() ) {


                        }

                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","gamaction_get_settings");
                // The event id and token are read from preferences when Volley builds the request
                // body, not when the request object is created.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os","android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    // Adds one row per action that awards a non-zero number of points
    private void parseJSONgetRankings(String response) throws JSONException {

        // Reused for each key, so each check reads its own value before the zero test.
        int points = 0;

        JSONObject jsonObject = new JSONObject(response);
        // Both error and error_name must be present, or getInt/getString throw JSONException and
        // no rows are built. Rows are added only when error is 0.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0){
            JSONObject result = jsonObject.getJSONObject("result");
            // Each key is optional, and the order of these checks sets the row order. For example,
            // result {"gam_stand_visited":10,"gam_poll_answered":0} gives a single "+ 10" row with
            // the stand-visited label, and the poll row is skipped because its value is 0.
            if (result.has("gam_meeting_confirmed")){
                points = result.getInt("gam_meeting_confirmed");
                if(points != 0){
                    arrayList.add(new GamificationAction("+ "+points, getActivity().getResources().getString(R.string.gam_meeting_confirmed), R.drawable.game_points_1));
                }
            }
            if (result.has("gam_session_assisted")){
                points = result.getInt("gam_session_assisted");
                if(points != 0){
                    arrayList.add(new GamificationAction("+ "+points, getActivity().getResources().getString(R.string.gam_session_assisted), R.drawable.game_points_2));
                }
            }
            if (result.has("gam_stand_visited")){
                points = result.getInt("gam_stand_visited");
                if(points != 0){
                    arrayList.add(new GamificationAction("+ "+points, getActivity().getResources().getString(R.string.gam_stand_visited), R.drawable.game_points_3));
                }
            }
            if (result.has("gam_questions_speaker")){
                points = result.getInt("gam_questions_speaker");
                if(points != 0){
                    arrayList.add(new GamificationAction("+ "+points, getActivity().getResources().getString(R.string.gam_questions_speaker), R.drawable.game_points_4));
                }
            }
            if (result.has("gam_poll_answered")){
                points = result.getInt("gam_poll_answered");
                if(points != 0){
                    arrayList.add(new GamificationAction("+ "+points, getActivity().getResources().getString(R.string.gam_poll_answered), R.drawable.game_points_5));
                }
            }
            if (result.has("gam_privatechat_open")){
                points = result.getInt("gam_privatechat_open");
                if(points != 0){
                    arrayList.add(new GamificationAction("+ "+points, getActivity().getResources().getString(R.string.gam_privatechat_open), R.drawable.game_points_6));
                }
            }

            // Called once after all rows are appended and only on the error-0 path; without it the
            // RecyclerView would keep showing the empty list.
            gamificationActionAdapter.notifyDataSetChanged();


        }



    }

}
