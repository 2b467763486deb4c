/*
 * Loads the event's Q&A sessions from the server into the local qa_session table and lists them,
 * then switches the same screen between that list and one session's questions. onCreateView wires
 * the views and starts a POST. A reply is parsed on a background AsyncTask that empties the table
 * and inserts the sessions in reply order; then, on the main thread, the shared list that the
 * adapter reads is reloaded. On a network error the rows already stored are listed instead.
 * Opening and closing a session swap two layouts and write the chosen session, or none, to the
 * preferences.
 */
package com.norralix.brand2019.qasNew;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.qas.NativeQAItemFragment;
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

/**
 * The Q&A sessions of the event. Each view creation fetches them, rewrites the qa_session table
 * and lists it (the stored rows when the request fails). A tap makes the session the current sala
 * and shows its questions (NativeQAItemFragment, type 2) in place of the list.
 */
public class QASessionsFragment extends Fragment {

    private View listLayout, sessionLayout;
    private TextView sessionTitle;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;
    /**
     * Passed to the adapter once and only changed in place by loadQASessions, so the adapter
     * always reads this same list object.
     */
    private final ArrayList<QASession> qaSessionArrayList = new ArrayList<>();
    private QASessionsAdapter qaSessionsAdapter;

    private EventDatabase eventDatabase;
    private QASessionDAOImplem qaSessionDAOImplem;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Lets onPrepareOptionsMenu run for this fragment, so the menu can be emptied while it is
        // shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qa_sessions, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        qaSessionDAOImplem = new DAOFactory().createQASessionDAOImplem();

        listLayout = view.findViewById(R.id.qa_sessions_list_layout);
        sessionLayout = view.findViewById(R.id.qa_session_layout);
        sessionTitle = view.findViewById(R.id.qa_session_back);
        spinKitView = view.findViewById(R.id.spin_kit_qa_sessions);
        emptyPage = view.findViewById(R.id.no_qa_sessions);

        sessionTitle.setTextColor(PreferencesNorralix.getColor(getActivity()));
        sessionTitle.setOnClickListener(v -> closeSession());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_qa_sessions);
        // Row taps go to openSession with the tapped session.
        qaSessionsAdapter = new QASessionsAdapter(getActivity(), qaSessionArrayList, this::openSession);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(qaSessionsAdapter);

        // The spinner stays up until loadQASessions runs, either from the parsed reply or from the
        // error handler.
        getQASessions();
        return view;
    }

    private void openSession(QASession session) {
        // Stores the session as the current sala so the choice is already in the preferences when
        // the child fragment starts.
        PreferencesNorralix.registerSala(session.getId(), session.getName(), getActivity());
        sessionTitle.setText("‹  " + session.getName());
        listLayout.setVisibility(View.GONE);
        sessionLayout.setVisibility(View.VISIBLE);
        // replace drops any earlier session's fragment still held in the container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.qa_session_content, NativeQAItemFragment.newInstance(new ArrayList<>(), 2))
                .commit();
    }

    private void closeSession() {
        Fragment current = getChildFragmentManager().findFragmentById(R.id.qa_session_content);
        // The child is removed so it stops while hidden; current is null if no session was opened.
        if (current != null) getChildFragmentManager().beginTransaction().remove(current).commit();
        // Id 0 with an empty name clears the current sala.
        PreferencesNorralix.registerSala(0, "", getActivity());
        sessionLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
    }

    private void getQASessions() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://qa-service.example/api/index.php",
                response -> new parseQASessions().execute(response),
                error -> {
                    // The error can arrive after the fragment has left its activity; showing a
                    // Toast or touching views then would fail, so the error is dropped.
                    if (!isAdded() || getActivity() == null) return;
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    loadQASessions();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qa_get_sessions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                // Language code of the device locale, such as en.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /** Replaces the stored sessions with the response; a bad response leaves the table empty. */
    private void parseJSONgetQASessions(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        json.getString("error_name");
        // A nonzero error inserts nothing, and since the table was already emptied, the list then
        // shows the empty page.
        if (error != 0) return;

        JSONArray results = json.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            JSONObject obj = results.getJSONObject(i);
            QASession session = new QASession();
            session.setId(obj.getInt("id"));
            session.setName(obj.getString("name"));
            session.setDate(obj.getString("date"));
            session.setLocation(obj.getString("location"));
            session.setStreaming_content(obj.getString("streaming_content"));
            session.setStreaming_platform(obj.getString("streaming_platform"));
            session.setTime_start(obj.getString("time_start"));
            session.setTime_end(obj.getString("time_end"));
            // Order is 1-based and follows the reply: the first result gets 1, the third gets 3.
            session.setOrder(i + 1);
            qaSessionDAOImplem.insert(session, eventDatabase);
        }
    }

    private void loadQASessions() {
        qaSessionArrayList.clear();
        // The contents are replaced rather than the list itself so the adapter's reference stays
        // valid; an empty table shows the empty page.
        qaSessionArrayList.addAll(qaSessionDAOImplem.select(eventDatabase));
        qaSessionsAdapter.notifyDataSetChanged();
        spinKitView.setVisibility(View.GONE);
        emptyPage.setVisibility(qaSessionArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class parseQASessions extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Deleting first means the inserts below never mix with older rows.
            qaSessionDAOImplem.delete(eventDatabase);
            try {
                parseJSONgetQASessions(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, where views can be updated, but only while
            // the fragment is still added.
            if (isAdded() && getActivity() != null) loadQASessions();
        }
    }
}
