/*
 * Shows the event's e-surveys in a swipe-to-refresh list backed by a local database table. When
 * the saved "surveys open" flag is false, it posts a request to the events API. parseSurveys then
 * replaces the stored rows with the JSON results on a background thread and sets the flag, and
 * parseLoadSurveys reads the rows back and refills the shared list the adapter displays. While the
 * flag is true, opening the screen only reads stored rows. A swipe always fetches from the
 * network, and a failed request falls back to the stored rows.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.adapter.ESurveysAdapter;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.ESurveysDAOImplem;
import com.norralix.brand2019.model.ESurvey;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapESurveysFragment extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    private SpinKitView spinKitView;

    private EmptyPage emptyPage;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView.LayoutManager lManager;
    private ESurveysAdapter eSurveysAdapter;
    /**
     * Replaced by a new list in each onCreateView; the adapter keeps that reference, so the
     * loaders change its contents with clear/addAll instead of assigning a new list.
     */
    public static ArrayList<ESurvey> surveyArrayList;

    private ESurveysDAOImplem eSurveysDAOImplem;

    public MapESurveysFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Makes the fragment take part in the options menu, so onPrepareOptionsMenu below is
        // called and can empty it while this screen is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null when the fragment pauses before onCreateView has run; otherwise the refresh
        // indicator is switched off so it does not stay spinning on return.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_esurveys, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        eSurveysDAOImplem = daoFactory.createESurveysDAOImplem();

        surveyArrayList = new ArrayList<>();

        emptyPage = view.findViewById(R.id.no_esurveys);
        recyclerView = view.findViewById(R.id.recycler_esurveys);
        spinKitView = view.findViewById(R.id.spin_kit_esurveys);
        refreshLayout = view.findViewById(R.id.swipeRefreshESurveys);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        eSurveysAdapter = new ESurveysAdapter(getActivity(), surveyArrayList, new ESurveysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ESurvey item) {

                // Logs the tap against the survey's id, then opens the detail screen with the
                // whole item under the key "esurvey".
                new AccesPageAPI(getContext(), 55).addInteractionContent(item.getId());

                Intent intent = new Intent(getActivity(), DetailESurveyActivity.class);
                intent.putExtra("esurvey", item);
                startActivity(intent);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(eSurveysAdapter);

        // A swipe always goes to the network, even when stored rows exist.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSurveys();
            }
        });

        // Once a fetch has completed, later openings read only the database; on the first opening
        // the spinner shows until loadSurveys hides it.
        if (PreferencesApp.getESurveysOpen(getActivity())) {
            loadSurveys();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getSurveys();
        }

        return view;
    }

    public void loadSurveys() {
        spinKitView.setVisibility(View.GONE);
        new parseLoadSurveys().execute();
    }

    private void getSurveys() {
        // Form-encoded POST whose body comes from getParams, which Volley calls when it sends the
        // request.
        StringRequest sr = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d("uuuuuuuuuuuuuu", "" + response);
                // Deleting, parsing and inserting run off the UI thread.
                new parseSurveys().execute(response);
            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The response can arrive after the fragment is detached, when getActivity
                        // returns null.
                        if (isAdded() && getActivity() != null) {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            // Falls back to the stored rows; if nothing was ever stored, this ends
                            // with the empty page shown.
                            loadSurveys();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "survey_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                // Two-letter language of the device locale, for example "fr" on a French device.
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    private class parseSurveys extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Every stored survey is removed before the new ones are inserted, so the table
                // mirrors the latest response; if parsing throws, only the records inserted before
                // the failure remain.
                eSurveysDAOImplem.delete(eventDatabase);
                parseJSONgetSurveys(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                // onPostExecute runs even after a caught JSONException, so the list is reloaded
                // and the flag set in both cases.
                loadSurveys();
                PreferencesApp.setESurveysOpen(getActivity(), true);
            }
        }
    }

    private class parseLoadSurveys extends AsyncTask<String, String, String> {
        /**
         * Written in doInBackground and read in onPostExecute, which carries the rows from the
         * worker thread to the UI thread.
         */
        private ArrayList<ESurvey> loaded;

        @Override
        protected String doInBackground(String... strings) {

            // Reads the stored rows on a background thread; the list the adapter holds is refilled
            // on the UI thread.
            loaded = eSurveysDAOImplem.select(eventDatabase);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The task can finish after the fragment is detached; then nothing is touched.
            if (isAdded() && getActivity() != null) {
                surveyArrayList.clear();
                surveyArrayList.addAll(loaded);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // The empty page shows exactly when the stored table had no rows.
                if (surveyArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }

                eSurveysAdapter.notifyDataSetChanged();
            }
        }
    }

    private void parseJSONgetSurveys(String s) throws JSONException {
        JSONObject jObj = new JSONObject(s);

        // getInt and getString throw JSONException when a key is missing or has the wrong type, so
        // this line and the next two all reject a malformed envelope.
        int error = jObj.getInt("error");
        // Both fields must be present, otherwise parsing fails
        jObj.getString("error_name");
        jObj.getInt("total");

        // A nonzero error inserts nothing, so after the earlier delete the table stays empty.
        if (error == 0) {
            JSONArray jsonArray = jObj.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {

                ESurvey item = new ESurvey();

                JSONObject rec = jsonArray.getJSONObject(i);

                // Every record needs all five keys; a missing one throws, ending the loop with the
                // earlier records already stored.
                int id = rec.getInt("id");
                String name = rec.getString("name");
                String desc = rec.getString("description");
                int closed = rec.getInt("closed");
                int done = rec.getInt("done");

                item.setId(id);
                item.setName(name);
                item.setDesc(desc);
                item.setClosed(closed);
                item.setDone(done);
                // Order is the 1-based position in the response, for example the third record gets
                // 3.
                item.setOrder(i + 1);

                eSurveysDAOImplem.insert(item, eventDatabase);
            }
        }
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
