/*
 * Shows the event's notification list, which it fetches by POST from the server and caches in the
 * local database, and lets organizers post a new notification. onCreateView builds the views and
 * resets the unread counters and badges on the host activity. It then fetches from the network on
 * the first visit, or shows the cached rows through loadData. A fetch response goes to parseNotis,
 * which refills the cache and parsedNotis on a background thread, then copies them into the
 * adapter's list on the UI thread. When the shown list is non-empty, setNotiRead stores the last
 * cached id as read and reports it through setNotisReaded. A send goes through sendNotification
 * and parseSend, which then fetches the list again.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.adapter.NotificationsAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.NotisDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Notification;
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

public class MapNotificationsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SpinKitView spinKitView;
    private SpinKitView spinSend;
    private EmptyPage empty_notis;
    private LinearLayout no_internet;
    /**
     * This is the adapter's backing list. It is cleared and refilled in place and never reassigned
     * after the adapter is built, so the adapter always sees the current rows.
     */
    private ArrayList<Notification> notificationArrayList;
    private NotificationsAdapter notificationsAdapter;
    /**
     * Filled by parseJSONgetNotifications on the background thread and replaced with a new list at
     * the start of each parse.
     */
    private ArrayList<Notification> parsedNotis = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private NotisDAOImplem notisDAOImplem;

    private Attendee currentAttendee;

    private EditText message;
    private ImageButton sendMessage;
    private LinearLayout layoutMessage;

    private int id_event;
    private String tokenShared;

    private Button try_again_notis;
    private int last_id_noti = 0;

    //Constantes para handler
    private Handler handler = new Handler();
    private Runnable runnable;
    private int seconds_handler = 10000;


    /**
     * Asking for options menu callbacks lets onPrepareOptionsMenu run for this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu removes any items the host activity added, so this screen shows none.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_map_notifications, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        notisDAOImplem = daoFactory.createNotisDAOImplem();

        // Looks up the logged-in attendee by the id stored in preferences. That id must parse as
        // an int, or parseInt throws NumberFormatException.
        currentAttendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(getActivity()),Integer.parseInt(PreferencesNorralix.getId(getActivity())));

        empty_notis = (EmptyPage) v.findViewById(R.id.no_notis);
        no_internet = (LinearLayout) v.findViewById(R.id.no_internet_notis);

        layoutMessage = (LinearLayout)v.findViewById(R.id.layout_send_notification);

        message = (EditText)v.findViewById(R.id.message_notification);
        sendMessage = (ImageButton)v.findViewById(R.id.sendNotification);
        spinSend = (SpinKitView)v.findViewById(R.id.spin_send_notification);

        try_again_notis = (Button)v.findViewById(R.id.try_again_notis);

        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshNotis);

        // The send button gets a fill in the event color, and a corner radius of 100 pixels fully
        // rounds the ends of a small view.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(PreferencesNorralix.getColor(getContext()));
        shape.setCornerRadius(100);
        sendMessage.setBackground(shape);

        // The message field gets a white fill and a 1-pixel outline in the event color.
        GradientDrawable shapeList = new GradientDrawable();
        shapeList.setColor(getResources().getColor(R.color.white));
        shapeList.setCornerRadius(100);
        shapeList.setStroke(1, PreferencesNorralix.getColor(getContext()));
        message.setBackground(shapeList);


        tokenShared = PreferencesNorralix.getToken(getActivity());
        id_event = PreferencesNorralix.getIdEvent(getActivity());

        spinKitView = (SpinKitView) v.findViewById(R.id.spin_kit_notifications);

        notificationArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_notifications);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tapping a notification does nothing; the listener body is empty.
        notificationsAdapter = new NotificationsAdapter(getActivity(),
                notificationArrayList,
                new NotificationsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(final Notification item) {

                    }
                });
        recyclerView.setAdapter(notificationsAdapter);


        // Only attendees whose organizer flag is not 0 see the bar used to send notifications.
        if(currentAttendee.getIsOrganizer() == 0) {
            layoutMessage.setVisibility(View.GONE);
        }
        else {
            layoutMessage.setVisibility(View.VISIBLE);
        }

        // A retry swaps the offline panel for the loading spinner. The response or error handler
        // of getNotifications hides the spinner again.
        try_again_notis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Obtenemos las notificaciones
                getNotifications();
                no_internet.setVisibility(View.GONE);
                spinKitView.setVisibility(View.VISIBLE);
            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace is ignored. Otherwise the button is
                // replaced by a spinner until the response or error handler of sendNotification
                // restores it.
                if(!message.getText().toString().trim().equals("")){
                    sendMessage.setVisibility(View.GONE);
                    spinSend.setVisibility(View.VISIBLE);
                    sendNotification();
                }
            }
        });

        //Al entrar en las notificaciones ponemos a 0 las shared notis
        PreferencesNorralix.setNotisNoRead(getActivity(), 0);
        PreferencesNorralix.setNotisNoReadMiga(getActivity(), 0);

        // textViewNotis is a static view on MapNorralixActivity, so this clears the unread count
        // shown there.
        MapNorralixActivity.textViewNotis.setText("");

        //Si existe alguna notificación la eliminamos
        if(MapNorralixActivity.notificationPosition != -1){
            // Passing an empty AHNotification at the stored position clears that bottom navigation
            // badge. A position of -1 means no badge position is recorded.
            MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.notificationPosition);
        }

        //Cambiamos el icono del drawable de notificaciones
        if(PreferencesNorralix.getTotalNoRead(getActivity()) == 0) {
            // The drawer icon drops its notification mark only when the total unread count in
            // preferences is 0.
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            MapNorralixActivity.textViewNotis.setText("");
        }
        else
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);



        // Pull-to-refresh fetches again. parseNotis or the error handler then stops the refreshing
        // indicator.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Obtenemos las notificaciones
                getNotifications();
            }
        });



        spinKitView.setVisibility(View.VISIBLE);

        // A first-time flag of 0 sends this visit to the network, and parseNotis sets the flag to
        // 1 after its first run. Later visits show cached rows without a network call until the
        // user refreshes or retries.
        if(PreferencesNorralix.getFirstTimeNotis(getActivity())== 0) {
            getNotifications();
        }
        else{
            new loadData().execute();
        }

        return v;
    }



    @Override
    public void onPause(){
        super.onPause();
        if(handler != null){
            // Passing null removes every callback and message pending on handler, so none of them
            // runs while the fragment is paused.
            handler.removeCallbacksAndMessages(null);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }


    /**
     * Posts a noti_get_event request with the event id, token and device language, and parses the
     * raw reply off the UI thread. On failure the handler falls back to the cached rows, or shows
     * the offline panel when the cache is empty.
     */
    private void getNotifications(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("notiloge", "onResponse: "+response );
                        notisDAOImplem.delete(eventDatabase);
                        //parse information
                        new parseNotis().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley can call back after the fragment is detached, when getResources
                        // and view work would fail. So nothing runs unless the fragment is still
                        // attached.
                        if (getActivity() != null && isAdded()) {
                            spinKitView.setVisibility(View.GONE);
                            if(notisDAOImplem.select(eventDatabase).size() == 0)
                                no_internet.setVisibility(View.VISIBLE);
                            else{
                                notificationArrayList.clear();
                                notificationArrayList.addAll(notisDAOImplem.select(eventDatabase));
                                notificationsAdapter.notifyDataSetChanged();
                            }

                            if(refreshLayout != null) refreshLayout.setRefreshing(false);

                            // The empty page shows only when the error path leaves nothing to
                            // show.
                            if (notificationArrayList.size() == 0) empty_notis.setVisibility(View.VISIBLE);
                            else empty_notis.setVisibility(View.GONE);



                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "noti_get_event");
                // Volley calls getParams when it builds the body, so the event and token are read
                // from preferences at that moment.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                // This sends the two-letter language code of the default locale, such as "en" or
                // "es".
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads error, error_name and total; a missing field makes getInt or getString throw
     * JSONException. Rows are read only when error is 0, and the loop runs to total rather than to
     * the array length. If results holds fewer than total objects, getJSONObject throws partway,
     * and the rows inserted so far stay in the cache and in parsedNotis.
     */
    private void parseJSONgetNotifications(String jsonStr) throws JSONException {

        JSONObject jsonObjectResult = new JSONObject(jsonStr);
        int error = jsonObjectResult.getInt("error");
        String error_name = jsonObjectResult.getString("error_name");
        int total = jsonObjectResult.getInt("total");

        if (error == 0) {
            JSONArray jsonArrayResult = jsonObjectResult.getJSONArray("results");

            for (int i = 0; i < total; i++){
                JSONObject json = jsonArrayResult.getJSONObject(i);

                Notification notification = new Notification();

                int id = json.getInt("id");
                int user = json.getInt("user");
                String message = json.getString("message");
                String date = json.getString("date");
                int newNoti = json.getInt("new");

                notification.setId(id);
                notification.setUser(user);
                notification.setMessage(message);
                notification.setDate(date);
                notification.setNewNoti(0);
                // Order follows the position in the response: with total 3, the rows get orders 1,
                // 2 and 3.
                notification.setOrder(i+1);

                notisDAOImplem.insert(notification, eventDatabase);

                // Rows are collected on the background thread; the shown list and adapter are
                // updated only afterwards, in onPostExecute on the UI thread.
                parsedNotis.add(notification);
            }


        }

    }

    /**
     * Sends the last-read id from preferences to the server as last_notification. The response and
     * any error are ignored. It must run after that preference is written, which is the order
     * setNotiRead uses.
     */
    private void setNotisReaded(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "noti_set_readed");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("last_notification", String.valueOf(PreferencesNorralix.getLastIDReaded(getContext())));
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the typed text with action noti_create and sendnow 1. getParams reads the EditText
     * when Volley builds the body, so the field is cleared only in onResponse, after the body has
     * been sent.
     */
    private void sendNotification(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // parseSend reports any server error and then fetches the list again, so a
                        // new notification shows up.
                        new parseSend().execute(response);
                        message.setText("");
                        sendMessage.setVisibility(View.VISIBLE);
                        spinSend.setVisibility(View.GONE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast needs getResources, which fails once the fragment is detached,
                        // so it is skipped then.
                        if (getActivity() != null && isAdded()) {

                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                            sendMessage.setVisibility(View.VISIBLE);
                            spinSend.setVisibility(View.GONE);

                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "noti_create");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("message", message.getText().toString());
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("sendnow", "1");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * error, error_name and result must all be present, or JSONException stops parsing before any
     * toast. A nonzero error shows error_name as a toast.
     */
    private void parseJSONsendNotification(String jsonStr) throws JSONException {

        JSONObject jsonObjectResult = new JSONObject(jsonStr);
        int error = jsonObjectResult.getInt("error");
        String error_name = jsonObjectResult.getString("error_name");
        String result = jsonObjectResult.getString("result");

        if (error != 0) {
            // Called from a background thread, so the toast goes to the UI thread
            final Activity activity = getActivity();
            final String errorText = error_name + "";
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    //Parse background notis
    private class parseNotis extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The parsed list and cache are emptied before parsing, so a malformed response
                // leaves both empty and onPostExecute shows the empty page.
                notisDAOImplem.delete(eventDatabase);
                parsedNotis = new ArrayList<>();
                parseJSONgetNotifications(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The list and views are touched only while the fragment is attached. If it was
            // detached, the parsed rows still reach the cache but are not shown.
            if(isAdded() && getActivity() != null){

                if(refreshLayout != null) refreshLayout.setRefreshing(false);

                //Actualizamos los datos del adaptador
                notificationArrayList.clear();
                notificationArrayList.addAll(parsedNotis);
                notificationsAdapter.notifyDataSetChanged();

                //Ocultamos el spinner
                spinKitView.setVisibility(View.GONE);

                if (notificationArrayList.size() == 0) empty_notis.setVisibility(View.VISIBLE);
                else empty_notis.setVisibility(View.GONE);

                // Marking as read runs only when rows are shown. setNotiRead takes the last cached
                // id from getLastId.
                if (notificationArrayList.size() > 0) new setNotiRead().execute();

                // The entry animation plays once, on the first fetch. Setting the flag to 1 also
                // makes later visits load from the cache in onCreateView.
                if(PreferencesNorralix.getFirstTimeNotis(getContext())== 0){
                    runLayoutAnimation(recyclerView);
                    PreferencesNorralix.setFirstTimeNotis(1, getContext());
                }
            }

        }
    }

    /**
     * Reads the cached rows off the UI thread into its own list and publishes them on the UI
     * thread. Like parseNotis, it starts marking them read when any exist.
     */
    private class loadData extends AsyncTask<String, String, String>{

        /**
         * Each task instance owns this list, so every loadData run starts empty and cannot mix in
         * rows from an earlier run.
         */
        private final ArrayList<Notification> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            loaded.addAll(notisDAOImplem.select(eventDatabase));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isAdded() && getActivity() != null){
                //Actualizamos los datos del adaptador
                notificationArrayList.clear();
                notificationArrayList.addAll(loaded);
                notificationsAdapter.notifyDataSetChanged();
                //Ocultamos el spinner
                spinKitView.setVisibility(View.GONE);

                if (notificationArrayList.size() == 0) empty_notis.setVisibility(View.VISIBLE);
                else empty_notis.setVisibility(View.GONE);

                if (notificationArrayList.size() > 0) new setNotiRead().execute();
            }
        }
    }

    /**
     * Reads the last cached id in the background, saves it as the last-read id, and then reports
     * it to the server. The preference is written first because setNotisReaded reads it back in
     * getParams.
     */
    private class setNotiRead extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            return notisDAOImplem.getLastId(eventDatabase);
        }

        @Override
        protected void onPostExecute(Integer s) {
            super.onPostExecute(s);
            Log.e("notihelposer", "onPostExecute: "+s );
            if(isAdded() && getActivity() != null){
                PreferencesNorralix.setLastIDReaded(s, getContext());
                //Marcamos como leido en el servidor
                setNotisReaded();
            }
        }
    }

    //Parse background send
    private class parseSend extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONsendNotification(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // After a send, the empty page is hidden and the list is fetched again, so the new
            // notification appears.
            if(isAdded() && getActivity() != null){
                empty_notis.setVisibility(View.GONE);
                getNotifications();
            }
        }
    }

    /**
     * Attaches the fall-down layout animation, rebinds every item and schedules the animation for
     * the next layout pass. Only parseNotis calls this, on the first fetch.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
