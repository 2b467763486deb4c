/*
 * Shows the current event's surveys in a swipe-to-refresh list, backed by a local database copy.
 * The first time it opens, a saved flag is false, so it posts a request to the server. The
 * response is parsed on a background task that clears the stored surveys, inserts each parsed one,
 * then reloads from the database and sets the flag. Later opens read only the database, while a
 * pull to refresh fetches again. Each load replaces the contents of the shared list that the
 * adapter holds and notifies it.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import com.norralix.brand2019.adapter.SurveysAdapter;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.SurveysDAOImplem;
import com.norralix.brand2019.model.Survey;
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

public class MapSurveysFragment extends Fragment {

    /**
     * Static, and replaced with a new list on each onCreateView. The adapter keeps this same
     * instance, so loads must change its contents in place and then notify the adapter.
     */
    public static ArrayList<Survey> surveyArrayList;

    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private SurveysAdapter surveysAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;

    private DAOFactory daoFactory;
    private EmptyPage emptyPage;

    private SurveysDAOImplem surveysDAOImplem;
    private EventDatabase eventDatabase;

    @Override
    public void onPause() {
        // Stops the refresh indicator when the fragment pauses, so it is not still spinning when
        // the fragment resumes.
        super.onPause();
        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Needed so onPrepareOptionsMenu is called. That method clears the menu, so the host shows
        // no items while this fragment is active.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_surveys, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        surveysDAOImplem = daoFactory.createSurveysDAOImplem();

        surveyArrayList = new ArrayList<>();

        emptyPage = view.findViewById(R.id.no_surveys);

        recyclerView = view.findViewById(R.id.recycler_surveys);
        spinKitView = view.findViewById(R.id.spin_kit_surveys);
        refreshLayout = view.findViewById(R.id.swipeRefreshSurveys);

        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);
        // A tap opens the survey's stored URI through PreferencesApp.openUrl.
        surveysAdapter = new SurveysAdapter(getActivity(), surveyArrayList,new SurveysAdapter.OnItemClickListener() {
            @Override public void onItemClick(Survey item) {
                PreferencesApp.openUrl(item.getUri(), getActivity());
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(surveysAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSurveys();
            }
        });

        // The flag is set to true only after a server response has been parsed while the fragment
        // was attached.
        boolean sessionsOpen = PreferencesApp.getSurveysOpen(getActivity());

        // Surveys already downloaded once: show the stored copy, otherwise fetch them
        if (sessionsOpen) {
            loadSurveys();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getSurveys();
        }

        return view;
    }

    public void loadSurveys() {
        // Called at creation, after a successful parse, and after a network error. In each case it
        // hides the first-load spinner before the database read starts.
        spinKitView.setVisibility(View.GONE);
        parseLoadSurveys parsePialoadSurveys = new parseLoadSurveys();
        parsePialoadSurveys.execute();
    }

    private class parseLoadSurveys extends AsyncTask<String, String, String> {

        private ArrayList<Survey> loaded;

        @Override
        protected String doInBackground(String... strings) {
            // Reads into a task-local list on the background thread, so the shared list is touched
            // only on the UI thread in onPostExecute.
            loaded = new ArrayList<>(surveysDAOImplem.select(eventDatabase));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The task may finish after the fragment has been detached; in that case the rows are
            // read but the list and views are left unchanged.
            if(isAdded() && getActivity() != null) {
                surveyArrayList.clear();
                surveyArrayList.addAll(loaded);

                if(refreshLayout != null){
                    refreshLayout.setRefreshing(false);
                }

                // Zero rows, for example after a response whose error is nonzero (the table was
                // already cleared), shows the empty page instead of the list.
                if (surveyArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
                surveysAdapter.notifyDataSetChanged();
            }

        }
    }

    private class parseSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Deletes before parsing. If parsing throws partway, only rows inserted before the
                // failure remain: with total 5 and a bad third object, 2 rows stay. onPostExecute
                // still reloads and sets the flag.
                surveysDAOImplem.delete(eventDatabase);
                parseJSONgetSurveys(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            if(isAdded() && getActivity() != null){
                loadSurveys();
                // Once set, later opens of the fragment show the stored copy without a request.
                PreferencesApp.setSurveysOpen(getActivity(), true);
            }



        }
    }

    private void getSurveys() {
        // Volley sends the parameters from getParams as a form POST. It calls the listeners on the
        // main thread, so parsing and database writes are handed to parseSurveys.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        parseSurveys parseSurveys = new parseSurveys();
                        parseSurveys.execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any request failure, stops the refresh indicator, shows a no-internet
                        // toast, and shows whatever is stored.
                        if (isAdded() && getActivity() != null) {
                            if(refreshLayout != null){
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            loadSurveys();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_surveys");
                // The event id and token come from PreferencesNorralix. lang is the default
                // locale's language code, such as "en".
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    private void parseJSONgetSurveys(String jsonS) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonS);
        // These fields are read before error is checked, so a response missing any of them throws
        // JSONException and inserts nothing.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            // The loop runs to the server's total, not to the array length. If total exceeds the
            // array length, getJSONObject throws after the earlier rows are inserted.
            for (int i = 0; i < total; i++) {
                Survey survey = new Survey();
                JSONObject object = jsonArray.getJSONObject(i);

                int id = object.getInt("id");
                String name = object.getString("name");
                String description = object.getString("description");
                String uri = object.getString("uri");

                survey.setId(id);
                survey.setName(name);
                survey.setDesc(description);
                survey.setUri(uri);
                // sort is the 1-based position in the results (the third result gets 3), which
                // keeps the server's order in the stored rows.
                survey.setSort(i+1);

                surveysDAOImplem.insert(survey, eventDatabase);
            }
        }
    }

}
