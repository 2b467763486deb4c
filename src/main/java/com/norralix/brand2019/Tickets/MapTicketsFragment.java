/*
 * Lists the user's support tickets from a local table and refreshes that table from the server on
 * demand. On create, a stored flag decides whether the stored rows show at once or a fetch runs
 * first. Every request goes through post. A fetch reply is parsed by parseTickets on a background
 * thread and written to the table, then read back by loadTickets, which is the only code that
 * fills ticketArrayList and hides the spinner and refresh indicator. The adapter, the add dialog
 * and the detail dialog share the same list, DAO and post helper.
 */
package com.norralix.brand2019.Tickets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The user's support tickets (table Ticket), fetched with ticket_get_all on the first open and on
 * pull-to-refresh. The button opens a form for a new ticket (ticket_add). A ticket opens its
 * message; once the organizers have closed it (state 1) the user can rate the answer
 * (ticket_set_rate).
 */
public class MapTicketsFragment extends Fragment {

    /**
     * Every action is sent to this one endpoint; the action itself travels in the POST body.
     */
    private static final String URL = "https://events.example/api/index.php";

    /**
     * Both are set in onCreateView and used by the background tasks, so no task may start before
     * the view is created.
     */
    private EventDatabase eventDatabase;
    private TicketsDAOImplem ticketsDAOImplem;

    /**
     * TicketsAdapter reads this list directly. Only loadTickets.onPostExecute replaces its
     * contents, on the main thread, and it calls notifyDataSetChanged right after.
     */
    private ArrayList<Ticket> ticketArrayList = new ArrayList<>();
    private TicketsAdapter ticketsAdapter;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout refreshLayout;
    private EmptyPage emptyPage;

    public MapTicketsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this call, onPrepareOptionsMenu below is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears every item, including those the host activity added, so no menu actions show
        // while this screen is visible.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_tickets, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        ticketsDAOImplem = new DAOFactory().createTicketsDAOImplem();

        spinKitView = view.findViewById(R.id.spin_kit_tickets);
        refreshLayout = view.findViewById(R.id.swipeRefreshTickets);
        emptyPage = view.findViewById(R.id.no_tickets);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_tickets);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        ticketsAdapter = new TicketsAdapter();
        recyclerView.setAdapter(ticketsAdapter);

        FloatingActionButton add = view.findViewById(R.id.add_ticket_button);
        add.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));
        add.setOnClickListener(v -> newTicket());

        refreshLayout.setOnRefreshListener(() -> getTickets());

        // The flag is set after the first parse, so later opens show the stored tickets without a
        // request. New data then arrives only through pull-to-refresh or after adding a ticket.
        if (PreferencesApp.getTicketsOpen(getActivity())) {
            new loadTickets().execute();
        } else {
            // The spinner stays until loadTickets finishes, whether the fetch succeeds or fails.
            spinKitView.setVisibility(View.VISIBLE);
            getTickets();
        }
        return view;
    }

    private void getTickets() {
        post("ticket_get_all", new HashMap<String, String>(), response -> {
            // The reply can arrive after the fragment is detached; the later UI steps would then
            // have no activity, so the reply is dropped.
            if (isAdded() && getActivity() != null) {
                new parseTickets().execute(response);
            }
        });
    }

    /**
     * POSTs action with the event, token and os, plus extra. A network error is shown as a toast
     * and the stored tickets are shown again.
     */
    private void post(final String action, final Map<String, String> extra, Response.Listener<String> listener) {
        // The error listener reloads the stored rows, so the spinner and refresh indicator are
        // cleared even when the device is offline.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            new loadTickets().execute();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // extra is copied first, so a key in extra that matches a fixed key (action,
                // event, token, os, lang) is overwritten. For ticket_add the body holds subject,
                // message and these five keys.
                Map<String, String> params = new HashMap<>(extra);
                params.put("action", action);
                // Volley calls getParams when it builds the body, so event and token are read from
                // preferences at send time, not when post was called.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        // Both the success and the error listener run on the main thread.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /** Returns the "error" of the envelope; "error_name" must be present too. */
    private static int error(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // The value is discarded. getString throws JSONException when error_name is missing, so a
        // reply without it counts as malformed.
        jsonObject.getString("error_name");
        return jsonObject.getInt("error");
    }

    /** Each result: id, subject, message, date, state (0 open, 1 closed) and rate (0 unrated). */
    private void parseJSONgetTickets(String response) throws JSONException {
        // Only a zero error touches the table; with any other code the stored tickets stay as they
        // were.
        if (error(response) == 0) {
            // This is read before the delete, so a reply without results throws and leaves the
            // table intact.
            JSONArray results = new JSONObject(response).getJSONArray("results");
            // The table is emptied and refilled, so tickets removed on the server also disappear
            // here. If a later item throws JSONException, only the items inserted before it
            // remain.
            ticketsDAOImplem.delete(eventDatabase);
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.getJSONObject(i);
                Ticket ticket = new Ticket();
                ticket.setId(item.getInt("id"));
                ticket.setSubject(item.getString("subject"));
                ticket.setMessage(item.getString("message"));
                ticket.setDate(item.getString("date"));
                ticket.setState(item.getInt("state"));
                ticket.setRate(item.getInt("rate"));
                ticketsDAOImplem.insert(ticket, eventDatabase);
            }
        }
    }

    private void newTicket() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_ticket, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        final EditText subject = dialogView.findViewById(R.id.new_ticket_subject);
        final EditText message = dialogView.findViewById(R.id.new_ticket_message);
        Button send = dialogView.findViewById(R.id.new_ticket_send);
        send.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        send.setOnClickListener(v -> {
            // Both fields are checked after trimming, so text made only of spaces counts as empty;
            // the trimmed text is what gets sent.
            if (subject.getText().toString().trim().equals("")) {
                Toast.makeText(getActivity(), getString(R.string.contact_empty_subject), Toast.LENGTH_SHORT).show();
                return;
            }
            if (message.getText().toString().trim().equals("")) {
                Toast.makeText(getActivity(), getString(R.string.contact_empty_message), Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("subject", subject.getText().toString().trim());
            params.put("message", message.getText().toString().trim());
            post("ticket_add", params, response -> {
                try {
                    // On an error code or an unparseable reply the dialog stays open so the user
                    // can retry. On success the list is fetched again, which brings in the new
                    // ticket.
                    if (isAdded() && getActivity() != null && error(response) == 0) {
                        dialog.dismiss();
                        getTickets();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.generic_message_desc), Toast.LENGTH_SHORT).show();
                }
            });
        });
        dialog.show();
    }

    /**
     * The dialog works on the same Ticket object the list holds, so an accepted rating stays on
     * that object until the list is next reloaded.
     */
    private void showTicket(final Ticket ticket) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ticket_detail, null);
        ((TextView) dialogView.findViewById(R.id.ticket_detail_subject)).setText(ticket.getSubject());
        ((TextView) dialogView.findViewById(R.id.ticket_detail_date)).setText(ticket.getDate());
        ((TextView) dialogView.findViewById(R.id.ticket_detail_message)).setText(ticket.getMessage());

        RatingBar ratingBar = dialogView.findViewById(R.id.ticket_detail_rating);
        ratingBar.setRating(ticket.getRate());
        // Only closed tickets (state 1) can be rated; for any other state the bar is hidden.
        ratingBar.setVisibility(ticket.getState() == 1 ? View.VISIBLE : View.GONE);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            // Changes made by code, such as the reset below, report fromUser false, so a reset
            // does not send another request.
            if (!fromUser) {
                return;
            }
            // The bar reports floats. For example, 3.5 stars rounds to 4 and 4.4 rounds to 4
            // before sending.
            final int rate = Math.round(rating);
            Map<String, String> params = new HashMap<>();
            params.put("ticket", String.valueOf(ticket.getId()));
            params.put("rate", String.valueOf(rate));
            post("ticket_set_rate", params, response -> {
                try {
                    if (error(response) == 0) {
                        // The in-memory ticket and its row change only after the server accepts,
                        // so reopening the dialog shows the accepted value.
                        ticket.setRate(rate);
                        ticketsDAOImplem.updateRate(eventDatabase, ticket);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a refusal or a malformed reply the bar returns to the last accepted rate,
                // for example 0 for a ticket never rated.
                bar.setRating(ticket.getRate());
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.generic_message_desc), Toast.LENGTH_SHORT).show();
                }
            });
        });

        // The button has no listener; it only closes the dialog.
        new AlertDialog.Builder(getActivity()).setView(dialogView).setPositiveButton("Ok", null).show();
    }

    /**
     * Parses and stores the fetch reply off the main thread, then hands over to loadTickets.
     */
    private class parseTickets extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // A malformed reply is only logged; onPostExecute still runs and shows whatever
                // the table holds.
                parseJSONgetTickets(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (isAdded() && getActivity() != null) {
                // The flag is set even when the reply carried an error code, because onPostExecute
                // runs whatever doInBackground did.
                PreferencesApp.setTicketsOpen(getActivity(), true);
                new loadTickets().execute();
            }
        }
    }

    /**
     * Reads every stored ticket in the background and shows them. It also runs as the fallback
     * after a network error.
     */
    private class loadTickets extends AsyncTask<String, String, ArrayList<Ticket>> {
        @Override
        protected ArrayList<Ticket> doInBackground(String... strings) {
            return ticketsDAOImplem.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Ticket> tickets) {
            if (isAdded() && getActivity() != null) {
                ticketArrayList.clear();
                ticketArrayList.addAll(tickets);
                ticketsAdapter.notifyDataSetChanged();
                spinKitView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                // The empty page replaces the list when no ticket is stored.
                emptyPage.setVisibility(ticketArrayList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** One row per ticket: subject, date and whether it is open or closed. */
    private class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView subject, date, state;

            MyViewHolder(View view) {
                super(view);
                subject = view.findViewById(R.id.item_ticket_subject);
                date = view.findViewById(R.id.item_ticket_date);
                state = view.findViewById(R.id.item_ticket_state);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_ticket, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Ticket ticket = ticketArrayList.get(position);
            holder.subject.setText(ticket.getSubject());
            holder.date.setText(ticket.getDate());
            // state 1 shows the closed label; any other value shows the open label.
            holder.state.setText(ticket.getState() == 1 ? R.string.ticket_closed : R.string.ticket_open);
            // The listener is set on each bind because a holder is reused for other positions.
            holder.itemView.setOnClickListener(v -> showTicket(ticket));
        }

        @Override
        public int getItemCount() {
            return ticketArrayList.size();
        }
    }
}
