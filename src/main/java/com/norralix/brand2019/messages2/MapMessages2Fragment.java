/*
 * Shows the list of attendees the current user has chatted with, built from messages stored in the
 * local event database. When the view is created, it either reads that database directly or first
 * posts to the chat service for messages newer than the stored last ID. A background task parses
 * the reply and inserts each message, and then the list is rebuilt. The activity's update
 * callback, and onResume after a chat was opened, trigger the same rebuild. Tapping a row, or
 * creating the fragment with a nonzero id argument, opens MessageActivity for that attendee.
 */
package com.norralix.brand2019.messages2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.interfaces.UpdateMessages;
import com.norralix.brand2019.messages.ChatAdapter;
import com.norralix.brand2019.messages.Message;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.messages.MessagesDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapMessages2Fragment extends Fragment {

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MessagesDAOImplem messagesDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Backing list handed to ChatAdapter. It is replaced by a new list in each onCreateView before
     * the adapter is built, and afterwards only cleared and refilled in place, so the adapter
     * keeps seeing the same instance.
     */
    static public ArrayList<Attendee> attChats;
    static public ArrayList<Message> attMessages;
    public ChatAdapter chatAdapter;
    /**
     * Id of the attendee whose conversation was last opened from this fragment.
     */
    private int idChatTo;
    private RecyclerView listviewMessage;
    private LinearLayout noMessages;
    private LinearLayout noInternetLayout;

    /**
     * The handler and runnable form a self-reposting chain that runs only between onResume and
     * onPause.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Delay in milliseconds between reposts of the runnable: 10000 ms.
     */
    private int FIVE_SECONDS = 10000;
    private int EVENT_INT;
    private SpinKitView spinKitView;
    private String tokenShared;

    /**
     * Becomes true once a conversation is opened from here, so that onResume rebuilds the list
     * when the user comes back. Each onCreateView resets it to false.
     */
    private boolean loaded = false;


    /**
     * Attendee id taken from the arguments. A nonzero value opens that conversation as soon as the
     * view is created.
     */
    private int userId;
    // Factory method: creates a new instance of this fragment
    public static MapMessages2Fragment newInstance(int id) {
        MapMessages2Fragment fragment = new MapMessages2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // An id of 0 means no conversation is opened on creation, and onCreate also reads 0 when
        // the key is missing.
        args.putInt("id", id);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.e("HEEEEY", "onCreate: ");
        if (getArguments() != null)
            userId = getArguments().getInt("id",0);

    }

    public void onAttach(final Context context) {
        super.onAttach(context);
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

    }


    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing removes every item added by the activity or other fragments, so this screen
        // shows no menu actions.
        menu.clear();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View rootView = inflater.inflate(R.layout.fragment_map_messages, container, false);


        ((MapNorralixActivity)getActivity()).updateApi(new UpdateMessages() {
            @Override
            public void updateMessages() {
                // The activity can fire this callback after the fragment has been detached, so a
                // reload starts only while the fragment is added and has an activity.
                if(isAdded() && getActivity() != null){
                    Log.d("sockettttttttt", "updateMessages: show");
                    loadChats();
                }
            }
        });

        listviewMessage = rootView.findViewById(R.id.listMapMessage);

        // A networking setting of 2 hides the list and shows a dialog that cannot be dismissed.
        // Its Ok button sends the user to the home menu through the activity's MenuHomeClicked.
        // The rest of the setup below still runs.
        if (PreferencesNorralix.getNetworkingActivated(getContext()) == 2) {

            listviewMessage.setVisibility(View.GONE);

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setCancelable(false);
            alert.setTitle(getString(R.string.networking_title)).setMessage(getString(R.string.networking_desc)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                // need to click Ok button
                public void onClick(DialogInterface arg0, int arg1) {
                    MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                    if (menuHomeClicked != null)
                        menuHomeClicked.clickMenuMain();
                }
            }).show();
        }



        noInternetLayout = rootView.findViewById(R.id.no_internet_messages);
        noInternetLayout.setVisibility(View.GONE);

        // Reset for each new view, so a chat opened in an earlier view does not cause reloads from
        // onResume.
        loaded = false;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        tokenShared = sharedPreferences.getString("token","");

        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        noMessages = (LinearLayout) rootView.findViewById(R.id.no_messages);
        noMessages.setVisibility(View.GONE);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        // Single database instance that both DAOs read from and write to.
        eventDatabase = EventDatabase.getInstance(getActivity());

        attChats = new ArrayList<>();
        attMessages = new ArrayList<>();

        //To load messages

        spinKitView = (SpinKitView)rootView.findViewById(R.id.spin_kit_messages);
        chatAdapter = new ChatAdapter(getContext(), attChats, new ChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final Attendee attendee, CircleImageView circleImageView) {

                // Marks the fragment so the list refreshes on return. It records an interaction
                // for this attendee under page code 11, then passes the id, name, image and the
                // whole Attendee to MessageActivity.
                loaded = true;
                idChatTo = attendee.getId();
                String nameChatTo = attendee.getName(getActivity());
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 11);
                accesPageAPI.addInteractionContent(attendee.getId());
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", idChatTo);
                bundle.putString("name", nameChatTo);
                bundle.putString("urlImage", attendee.getImg(getActivity()));
                bundle.putSerializable("attendee",attendee);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        // Opens the requested conversation straight away, using the attendee record from the local
        // database.
        if(userId != 0){

            loaded = true;

            final Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, userId);
            idChatTo = userId;
            String nameChatTo = attendee.getName(getActivity());
            AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 11);
            accesPageAPI.addInteractionContent(attendee.getId());
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("idUser", idChatTo);
            bundle.putString("name", nameChatTo);
            bundle.putString("urlImage", attendee.getImg(getActivity()));
            bundle.putSerializable("attendee",attendee);

            intent.putExtras(bundle);
            startActivity(intent);
            // Both the field and the stored argument go back to 0, so a later onCreateView with
            // the same arguments does not open the conversation again.
            userId = 0;
            getArguments().putInt("id", 0);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        listviewMessage.setLayoutManager(linearLayoutManager);
        listviewMessage.setAdapter(chatAdapter);


        // When node chats are off, the messages are fetched over HTTP. If some were stored before
        // (last ID nonzero), the local list shows at once while the request runs. With last ID 0,
        // the spinner stays until parseChats finishes or the error path hides it. When node chats
        // are on, only the local database is read.
        if(!PreferencesNorralix.getNodeChats(getActivity())){

            if(PreferencesNorralix.getMessagesLastID(getActivity()) != 0){

                spinKitView.setVisibility(View.GONE);
                noMessages.setVisibility(View.GONE);
                loadChats();
            }

            getAttendeesChats();
        }
        else{
            spinKitView.setVisibility(View.GONE);
            noMessages.setVisibility(View.GONE);
            loadChats();
        }




        return rootView;


    }

    /**
     * Removes the pending runnable so the repost chain stops while the fragment is not visible.
     */
    public void onPause() {
        super.onPause();

        //stop handler when activity not visible
        handler.removeCallbacks(runnable);


    }

    @Override
    public void onResume() {
           super.onResume();

        // Clears the stored "message" string each time the fragment resumes.
        SharedPreferences.Editor editMessage = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE).edit();
        editMessage.putString("message", "");
        editMessage.apply();

        //start handler as activity become visible
        handler.postDelayed( runnable = new Runnable() {
            public void run() {
                handler.postDelayed(this, FIVE_SECONDS);
            }
        }, 0);

        // Rebuilds only after a conversation was opened here, so unread counts and new
        // conversations show after returning from MessageActivity.
        if(loaded){

            loadChats();
        }
    }


    private void getAttendeesChats() {

        // On success the no-internet layout is hidden and the raw body goes to parseChats. That
        // task parses and stores it off the main thread and then rebuilds the list.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://chat-service.example/api/chat.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                noInternetLayout.setVisibility(View.GONE);

                new parseChats().execute(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The response can arrive after the fragment is gone, so views are touched only
                // while it is attached.
                if (getActivity() != null && isAdded()) {
                    spinKitView.setVisibility(View.GONE);
                    noMessages.setVisibility(View.GONE);
                    // With no message ever stored there is nothing to show, so the no-internet
                    // layout and a non-dismissible dialog leading home appear. Otherwise the local
                    // list stays in place.
                    if(PreferencesNorralix.getMessagesLastID(getActivity()) == 0){

                        noInternetLayout.setVisibility(View.VISIBLE);

                        androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.no_internet_popup_title))
                                .setMessage(getString(R.string.no_internet_popup_text))
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    // need to click Ok button
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                                        if (menuHomeClicked != null)
                                            menuHomeClicked.clickMenuMain();
                                    }
                                })
                                .show();
                    }

                    else{

                        noInternetLayout.setVisibility(View.GONE);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "chat_get_my_messages");
                // The highest message id stored so far, or 0 before any sync.
                params.put("last", PreferencesNorralix.getMessagesLastID(getContext()) + "");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("device", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                // Two-letter language code of the device's default locale, for example "fr".
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    private void parseJSONgetAttendeesChats(String response) throws JSONException {

        // Each get call throws JSONException when its key is missing or has the wrong type.
        // parseChats catches that, so nothing further is stored but the list is still rebuilt.
        JSONObject jsonMessages = new JSONObject(response);
        int error = jsonMessages.getInt("error");
        String errorName = jsonMessages.getString("error_name");
        // A single utc value for the whole reply, copied onto every message.
        int utc = jsonMessages.getInt("utc");

        // A nonzero error code skips the results, so nothing is inserted.
        if (error == 0) {

            JSONArray jsonArray = jsonMessages.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonMessage = jsonArray.getJSONObject(i);
                Message message = new Message();
                int id = jsonMessage.getInt("id");
                int chat_to = jsonMessage.getInt("chat_to");
                String sender = jsonMessage.getString("sender");
                String messageContent = jsonMessage.getString("message");
                String date_server = jsonMessage.getString("date_server");
                int readed = jsonMessage.getInt("readed");
                message.setId(id);
                message.setChat_to(chat_to);
                message.setSender(sender);
                message.setMessage(messageContent);
                message.setDate(date_server);
                message.setReaded(readed);
                message.setUtc(utc);
                int type = jsonMessage.getInt("type");
                String fileName = jsonMessage.getString("file");
                message.setType(type);
                message.setFile(fileName);
                // Each message is tagged with the current user's id, parsed as an int from the
                // stored string.
                message.setUser_chat(Integer.parseInt(PreferencesNorralix.getId(getActivity())));
                // Keeps the stored last ID at the largest id seen, whatever the order. For
                // example, with 40 stored and results 41, 43, 42, it becomes 41, then 43, and
                // stays 43.
                if(message.getId() > PreferencesNorralix.getMessagesLastID(getActivity())){
                    PreferencesNorralix.setMessagesLastID(getActivity(), message.getId());
                }
                messagesDAOImplem.insert(message, eventDatabase);

            }

        }
    }


    /**
     * Runs the parse and database inserts off the main thread. onPostExecute runs on the main
     * thread even when parsing failed, hides the spinner and rebuilds the list from the database.
     */
    private class parseChats extends AsyncTask<String, Void, Void>{

        @Override
        protected Void doInBackground(String... strings) {

            try {
                parseJSONgetAttendeesChats(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            spinKitView.setVisibility(View.GONE);
            loadChats();
        }
    }

    /**
     * Returns early when detached, because the user id is read through the activity. Each call
     * starts a separate task.
     */
    public void loadChats(){
        if (getActivity() == null)
            return;
        new loadChatsTask(Integer.parseInt(PreferencesNorralix.getId(getActivity()))).execute();
    }

    /**
     * Builds the attendee list in its own result list in the background and only copies it into
     * attChats on the main thread, so the adapter's data changes only there.
     */
    private class loadChatsTask extends AsyncTask<Void, Void, Void>{

        private final int userChatId;
        private final ArrayList<Attendee> result = new ArrayList<>();

        loadChatsTask(int userChatId) {
            this.userChatId = userChatId;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            int id = userChatId;
            ArrayList<String> teste = new ArrayList<>();
            // Gives one row per distinct chat_to, in the order first seen in selectAll. For
            // example, chat_to values 7, 3, 7 give attendee 7 then attendee 3. The seen ids are
            // kept as strings in teste.
            ArrayList<Message> messages = messagesDAOImplem.selectAll(eventDatabase, id);
            for(Message message : messages){
                if(!teste.contains(message.getChat_to() + "")){
                    teste.add(message.getChat_to()+"");
                    Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, message.getChat_to());
                    // Attendees whose local record has id 0 are left out of the list.
                    if(attendee .getId() != 0){
                        // Unread count is the number of unread messages between the current user
                        // and this attendee.
                        int notRead = messagesDAOImplem.selectNotReaded(eventDatabase,id, message.getChat_to()).size();
                        attendee.setNoRead(notRead);
                        result.add(attendee);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Fills the same list instance the adapter holds, then notifies it so every row is
            // redrawn.
            attChats.clear();
            attChats.addAll(result);
            chatAdapter.notifyDataSetChanged();

            // Shows the empty-state layout only when no conversation remains.
            if(attChats.size() == 0)
                noMessages.setVisibility(View.VISIBLE);
            else
                noMessages.setVisibility(View.GONE);
        }
    }


}
