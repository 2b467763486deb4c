/*
 * Shows the event's QR game objects from a local table that is refreshed from the server.
 * onCreateView posts a request. Its response goes to parseMetamorfosis, which writes the table off
 * the UI thread and then starts loadMetamorfosis. loadMetamorfosis reads the table back into
 * gameQRArrayList, the list the adapter was built with. onResume, and a failed request when cached
 * rows exist, go straight to loadMetamorfosis, so the shown list is filled from the table and
 * never from the raw response. A failed request with an empty table instead shows a blocking
 * dialog that leads back to the main menu.
 */
package com.norralix.brand2019.GameQR;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.model.Attendee;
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

public class MapGameQRFragment extends Fragment {

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private GameQRDAOImplem gameQRDAOImplem;
    private EventDatabase eventDatabase;

    private EmptyPage emptyPage;
    /**
     * Refilled in place by loadMetamorfosis and never reassigned after onCreateView, because this
     * object is the one the adapter was constructed with.
     */
    private ArrayList<GameQR> gameQRArrayList;
    private GameQRAdapter gameQRAdapter;
    private RecyclerView recyclerView;
    private TextView qr_description;
    private Attendee attendee;

    private SwipeRefreshLayout refreshLayout;

    public MapGameQRFragment() {

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View vi = inflater.inflate(R.layout.fragment_map_game_qr, container, false);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        gameQRDAOImplem = daoFactory.createGameQRDAOImplem();
        eventDatabase = EventDatabase.getInstance(getActivity());

        qr_description = (TextView) vi.findViewById(R.id.game_qr_description);
        // The description shows only when the stored QR text is non-empty; otherwise GONE removes
        // it from the layout entirely.
        if (!PreferencesNorralix.getQRText(getContext()).equals("")){
            qr_description.setText(PreferencesNorralix.getQRText(getContext()));
        } else {
            qr_description.setVisibility(View.GONE);
        }
        emptyPage = (EmptyPage) vi.findViewById(R.id.no_game_qr);
        refreshLayout = (SwipeRefreshLayout) vi.findViewById(R.id.swipeRefreshGameQR);

        gameQRArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) vi.findViewById(R.id.recycler_view_metamorfosis);
        // Item clicks are accepted but do nothing.
        gameQRAdapter = new GameQRAdapter(getActivity(), gameQRArrayList, new GameQRAdapter.OnItemClickListener() {
           @Override
           public void onItemClick(GameQR item) {

            }
        });
        recyclerView.setAdapter(gameQRAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager (getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        // Starts one server fetch per view creation. onResume separately loads whatever the table
        // already holds, so cached rows can appear while the request is pending.
        getMetamorfosis();

        LinearLayout scan_metamorfosis = (LinearLayout) vi.findViewById(R.id.scan_metamorfosis);
        scan_metamorfosis.setAlpha((float) 0.8);
        scan_metamorfosis.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
        scan_metamorfosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the scan activity closes, onResume runs again and reloads the list from the
                // table.
                Intent i = new Intent(getActivity(), GameQRScanActivity.class);
                startActivity(i);
            }
        });

        // Pull to refresh fetches from the server again. The spinner is stopped in
        // loadMetamorfosis.onPostExecute, which both the success path and the cached-rows error
        // path reach.
        refreshLayout.setOnRefreshListener(() -> getMetamorfosis());

        return vi;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads only the local table, so coming back to this screen sends no network request.
        new loadMetamorfosis().execute();
    }

    private void getMetamorfosis() {
        // Form fields come from getParams. Volley delivers the response on the UI thread, so JSON
        // parsing and database writes are handed to parseMetamorfosis.
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The fragment may have been detached while the request was in flight;
                        // without an activity no parse or reload is started.
                        if(getActivity()!=null && isAdded()) {
                            new parseMetamorfosis().execute(response);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(getActivity()!=null && isAdded()) {
                            // An empty table leaves nothing to fall back on, so the user is
                            // stopped with a dialog that cannot be cancelled. With cached rows,
                            // the list is shown from the table instead.
                            if (gameQRDAOImplem.select(eventDatabase).size() == 0) {

                                final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok",new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {

                                                // The hosting activity is cast to MenuHomeClicked
                                                // and asked to go to the main menu; nothing happens
                                                // if the fragment has lost its activity.
                                                MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();

                                                if (menuHomeClicked != null) {

                                                    menuHomeClicked.clickMenuMain();
                                                }

                                            }
                                        })
                                        .show();
                            } else {
                                new loadMetamorfosis().execute();
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // event is the stored event id as text and token is the stored token. lang is the
                // default locale's language code, for example "es" on a Spanish-language device.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "qr_object_get_list");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strRequest);
    }

    /**
     * Only an error value of 0 leads to storing; any other value leaves the table unchanged. Both
     * error and error_name must be present, or a JSONException reaches parseMetamorfosis, which
     * logs it.
     */
    private void parseJSONgetMetamorfosis(String response) throws JSONException {
        JSONObject responseJSON = new JSONObject(response);
        int status = responseJSON.getInt("error");
        String status_msg = responseJSON.getString("error_name");

        if (status == 0) {
            JSONArray data = responseJSON.getJSONArray("results");

            // Each result needs id, name, scan, code and url. A missing key throws before the
            // table is touched, so the cached rows stay.
            ArrayList<GameQR> parsed = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                final GameQR gameQR = new GameQR();
                final int id = jsonObject.getInt("id");
                final String title = jsonObject.getString("name");
                final int scan = jsonObject.getInt("scan");
                final String code = jsonObject.getString("code");
                final String url = jsonObject.getString("url");

                gameQR.setId(id);
                gameQR.setTitle(title);
                gameQR.setScanned(scan);
                gameQR.setCode(code);
                gameQR.setUrl(url);

                parsed.add(gameQR);
            }

            // Called from parseMetamorfosis.doInBackground, so this write stays off the UI thread.
            gameQRDAOImplem.replaceAll(parsed, eventDatabase);

        }
    }

    /**
     * Reads the table off the UI thread; the shown list is replaced and the adapter notified on the
     * UI thread, so the list never changes under a layout pass.
     */
    private class loadMetamorfosis extends AsyncTask<String, String, String> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after
         * doInBackground has returned.
         */
        private ArrayList<GameQR> stored;

        @Override
        protected String doInBackground(String... params) {

            stored = gameQRDAOImplem.select(eventDatabase);

            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            // The list is refilled even when the fragment is detached; only the adapter
            // notification needs an attached fragment.
            gameQRArrayList.clear();
            gameQRArrayList.addAll(stored);
            if(getActivity()!=null && isAdded()) {
                gameQRAdapter.notifyDataSetChanged();
            }

            // The empty page follows the count just loaded: zero rows shows it, one or more hides
            // it.
            if (gameQRArrayList.size() == 0) {
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
            }

            // Clears a pull-to-refresh spinner if one is showing; the call has no effect when none
            // is.
            if(refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

        }
    }

    /**
     * Replaces the cached table with the server response, then reloads the list. The table is
     * emptied only after the whole response parses, so a failed response keeps the cached rows.
     */
    private class parseMetamorfosis extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params){

            try {
                // params[0] is the raw response body passed in by the Volley listener.
                parseJSONgetMetamorfosis(params[0]);

            } catch (JSONException e) {
                // The failure is only logged. onPostExecute still reloads, which also stops the
                // refresh spinner.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            // A reload is started only while attached, matching the check made before this task
            // was launched.
            if(getActivity()!=null && isAdded()) {
                new loadMetamorfosis().execute();
            }

        }
    }

}
