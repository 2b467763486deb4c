/*
 * Shows the list of chat conversations for the current event and keeps it refreshed. The list is
 * read from a local SQLite table through attendeeChatsDAOImplem into the static attChats list that
 * ChatAdapter displays. While the fragment is resumed, a Handler repeatedly posts a chat_get_list
 * request with Volley, and each successful reply replaces the table's rows before the list is
 * reloaded. Tapping a row, or creating the fragment with a nonzero id, marks that conversation
 * read, records an interaction and opens MessageActivity. Network failures fall back to the stored
 * rows, or send the user back to the main menu when there are none.
 */
package com.norralix.brand2019.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapMessagesFragment extends Fragment {

    /**
     * Sum of the news counts in the last reply with error 0; it is reset to 0 before each sum.
     */
    private int totalNews = 0;

    private RecyclerView listviewMessage;

    /**
     * Static, so it is shared by every instance of this fragment; both lists are replaced by new
     * ones each time the view is created.
     */
    public static ArrayList<Message> attMessages;
    /**
     * Backing list handed to ChatAdapter; loadChats clears and refills this same object so the
     * adapter sees the new rows after notifyDataSetChanged.
     */
    public static ArrayList<Attendee> attChats;
    public ChatAdapter chatAdapter;

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAO;

    /**
     * Conversation to open at once when nonzero; it is set from the "id" argument and reset to 0
     * after use.
     */
    private int userId;

    private EventDatabase eventDatabase;

    /**
     * Kept so that onPause can remove exactly the poll that onResume scheduled.
     */
    private Runnable runnable;
    private Handler handler = new Handler();
    /**
     * Delay in milliseconds before each repeated chat list request; 10000 gives one request every
     * ten seconds.
     */
    private int FIVE_SECONDS = 10000;

    private LinearLayout noMessages;
    private LinearLayout noInternetLayout;

    private SpinKitView spinKitView;

    private String REGISTER_URL = "https://norralix.com/api/index.php";

    private Attendee attendee;

    private int EVENT_INT;

    private String tokenShared;

    private AttendeeChatsDAOImplem attendeeChatsDAOImplem;

    /**
     * Id of the attendee whose conversation is being opened, passed on to MessageActivity as
     * idUser.
     */
    private int idChatTo;

    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * Passing 0 gives a plain list; any other id makes onCreateView open that attendee's
     * conversation.
     */
    public static MapMessagesFragment newInstance(int id) {
        MapMessagesFragment fragment = new MapMessagesFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HEEEEY","onCreate: ");
        if (getArguments() != null) {
            // A missing key leaves 0, which means no conversation is opened.
            userId = getArguments().getInt("id",0);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Removes every item, so this screen shows no options menu entries.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_messages, container, false);

        listviewMessage = (RecyclerView) rootView.findViewById(R.id.listMapMessage);

        //Bloquage si pas networking
        if (PreferencesNorralix.getNetworkingActivated(getContext())==2){

            listviewMessage.setVisibility(View.GONE);

            final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.networking_title))
                    .setMessage(getString(R.string.networking_desc))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The cast requires the host activity to implement MenuHomeClicked;
                            // getActivity returns null once the fragment is detached, hence the
                            // check.
                            MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                            if (menuHomeClicked!=null){
                                menuHomeClicked.clickMenuMain();
                            }
                        }
                    }).show();
        }

        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.no_internet_messages);
        noInternetLayout.setVisibility(View.GONE);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        // Empty string when no token has been stored.
        tokenShared = sharedPreferences.getString("token", "");

        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        noMessages = rootView.findViewById(R.id.no_messages);
        noMessages.setVisibility(View.GONE);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        attendeeChatsDAOImplem = daoFactory.createAttendeeChatsDAOImplem();

        eventDatabase = EventDatabase.getInstance(getActivity());

        attChats = new ArrayList<>();
        attMessages = new ArrayList<>();

        spinKitView = rootView.findViewById(R.id.spin_kit_messages);


        // A tap records interaction type 11 for the attendee, marks the conversation read through
        // setReaded and starts MessageActivity with the attendee's id, display name, image URL and
        // the whole Attendee as a Serializable extra.
        chatAdapter = new ChatAdapter(getContext(), attChats, new ChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView circleImageView) {
                idChatTo = attendee.getId();

                String name = attendee.getName(getActivity());
                new AccesPageAPI(getActivity(), 11).addInteractionContent(attendee.getId());

                attendeeChatsDAOImplem.setReaded(eventDatabase, idChatTo);

                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", idChatTo);
                bundle.putString("name", name);
                bundle.putString("urlImage", attendee.getImg(getActivity()));
                bundle.putSerializable("attendee", attendee);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //Redirect to message
        if (userId!=0){
            // Same steps as a row tap, done once for the attendee given at creation, which
            // selectAttendee reads from the local database.
            attendeeDAOImplem = daoFactory.createAttendeeDAO();
            final Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, userId);

            idChatTo = userId;
            // Both the field and the stored argument are reset so that a later onCreateView, or
            // onCreate after the fragment is recreated, does not open the conversation again.
            userId = 0;
            getArguments().putInt("id", 0);



            String name = attendee.getName(getActivity());
            new AccesPageAPI(getActivity(), 11).addInteractionContent(attendee.getId());

            attendeeChatsDAOImplem.setReaded(eventDatabase, idChatTo);

            Intent intent = new Intent(getActivity(), MessageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("idUser", idChatTo);
            bundle.putString("name", name);
            bundle.putString("urlImage", attendee.getImg(getActivity()));
            bundle.putSerializable("attendee", attendee);
            intent.putExtras(bundle);
            startActivity(intent);

        }


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listviewMessage.setLayoutManager(linearLayoutManager);

        // Set ChatAdapter as the adapter for RecyclerView.

        listviewMessage.setAdapter(chatAdapter);

        //load from sqlite while waiting
        if (attendeeChatsDAOImplem.select(eventDatabase).size()>0) {
            spinKitView.setVisibility(View.GONE);
            loadChats();
        }

        return rootView;

    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not in the foreground; onResume schedules a new
        // runnable when it returns.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Resets the stored "message" preference to an empty string each time the screen comes
        // back.
        editor.putString("message", "");
        editor.apply();

        // Poll the chat list periodically while the fragment is visible
        handler.postDelayed(runnable = new Runnable() {
            public void run() {

                getAttendeesChats();
                handler.postDelayed(this, FIVE_SECONDS);
            }
        }, 0);
    }


    //attendees chats
    private void getAttendeesChats() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any reply, even one that reports an error, counts as being online.
                        noInternetLayout.setVisibility(View.GONE);
                        try {
                            // After a JSONException the spinner is hidden and the stored
                            // chats are shown, as after a reply with an error.
                            parseJSONgetAttendeesChats(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            spinKitView.setVisibility(View.GONE);
                            loadChats();
                        }
                        chatAdapter.notifyDataSetChanged();


                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley may deliver the error after the user has left the screen; without
                        // a host activity, getString and the dialog would fail.
                        if (getActivity() == null || !isAdded())   return;

                        spinKitView.setVisibility(View.GONE);
                        noMessages.setVisibility(View.GONE);

                        // With no stored chats there is nothing to show offline, so the
                        // no-internet layout and a dialog leading back to the main menu appear;
                        // otherwise the stored list stays and only a short toast is shown.
                        if (attendeeChatsDAOImplem.select(eventDatabase).size()==0) {

                            noInternetLayout.setVisibility(View.VISIBLE);

                            final androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                            dialog.setCancelable(false);
                            dialog.setTitle(getString(R.string.no_internet_popup_title))
                                    .setMessage(getString(R.string.no_internet_popup_text))
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                                            if (menuHomeClicked != null) {
                                                menuHomeClicked.clickMenuMain();
                                            }
                                        }
                                    }).show();
                        } else{
                            noInternetLayout.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("action", "chat_get_list");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("device", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        //Adding the request to the queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Reads error, error_name and total first; getInt and getString throw JSONException if any of
     * them is missing, and the caller then hides the spinner and loads the stored chats. With an
     * error other than 0 the table is left as it was and only reloaded.
     */
    private void parseJSONgetAttendeesChats(String json) throws JSONException {
        JSONObject rootJsonobject = new JSONObject(json);

        int error = rootJsonobject.getInt("error");
        String error_name = rootJsonobject.getString("error_name");
        int total = rootJsonobject.getInt("total");

        //save news here
        if (error==0){
            // Example: three results with news 2, 0 and 5 give totalNews 7, which also counts
            // entries skipped below.
            totalNews = 0;
            JSONArray results = rootJsonobject.getJSONArray("results");

            //DELETE AND REINSERT
            attendeeChatsDAOImplem.delete(eventDatabase);
            // The bound comes from total, not from the array length; a shorter results array makes
            // getJSONObject throw after the delete, so the table then holds only the rows inserted
            // before it.
            for (int i = 0; i < total; i++) {
                JSONObject jsonObject = results.getJSONObject(i);
                int news = jsonObject.getInt("news");
                int chatTo = jsonObject.getInt("chat_to");

                totalNews += jsonObject.getInt("news");

                // An id of 0 from selectAttendee is taken as no local attendee with that chat_to,
                // and such a conversation is left out of the table.
                if (attendeeDAO.selectAttendee(eventDatabase, chatTo).getId()!=0) {
                    Attendee att = attendeeDAO.selectAttendee(eventDatabase, chatTo);
                    // The news count becomes the unread number stored with this attendee's chat
                    // row.
                    att.setNoRead(news);
                    attendeeChatsDAOImplem.dynamicInsert(att, eventDatabase, getActivity());
                }

            }
        }

        // Reached for every reply that parses, whatever its error value.
        spinKitView.setVisibility(View.GONE);

        loadChats();

    }

    /**
     * Refills attChats from the chats table, notifies the adapter and shows the no-messages view
     * when the table is empty. Any exception ends the method silently, leaving the list and views
     * as far as they had got.
     */
    public void loadChats(){
        try {
            attChats.clear();
            Collection<Attendee> collAtt = attendeeChatsDAOImplem.select(eventDatabase);
            attChats.addAll(collAtt);

            chatAdapter.notifyDataSetChanged();


            if(attChats.size()==0){
                noMessages.setVisibility(View.VISIBLE);
            } else if (attChats.size()>0) {
                noMessages.setVisibility(View.GONE);

            }
        } catch(Exception error){
        }
    }
}
