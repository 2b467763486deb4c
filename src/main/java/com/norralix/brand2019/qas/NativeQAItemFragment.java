/*
 * Shows one Q&A tab for a live event session: the live questions, the user's own questions, or
 * both merged with section header rows, chosen by the type argument. Questions come from the
 * server through Volley POST requests. AsyncTask threads parse them into the local EventDatabase
 * through the QANative DAO, and updateData then reloads the database and rebuilds the shown lists,
 * filtered by the stored sala id. In type 2 the fragment also listens on the shared socket.io
 * socket for like, edit, play and state events, and polls the server on Handler timers only while
 * the node Q&A preference is off. A new question is first stored locally as an unsent row and
 * shown in a second list, then posted and marked sent once the server answers with error 0.
 */
package com.norralix.brand2019.qas;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.Socket;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.norralix.brand2019.sqlite.SocketInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The fragment keeps questions in two places: rows in EventDatabase and the in-memory lists the
 * adapters read. Each path that changes questions either writes the database and calls updateData,
 * which rebuilds the lists from it, or changes the list objects in place and calls
 * notifyDataSetChanged. The views and DAOs are assigned in onCreateView, so updateData, checkEmpty
 * and the socket handlers depend on it having run.
 */
public class NativeQAItemFragment extends Fragment {

    /**
     * Set while the send button's handler runs so a second tap is ignored. It is reset when
     * validation fails, after the local insert, and in addQuestion's reply and error callbacks.
     */
    private boolean sending_qa = false;
    /**
     * Every question row last read from the database, or the argument list before the first
     * updateData. The live and own lists are filtered from it.
     */
    private ArrayList<QANative> qasArray = new ArrayList<>();
    /**
     * Questions with state 1 for the current sala. In type 2 it also gets a header row with id -1
     * at index 0 when it is not empty. The like and socket handlers look questions up by id in
     * this list.
     */
    private ArrayList<QANative> liveArray = new ArrayList<QANative>();
    /**
     * The user's own questions. In type 2, updateData refills this same object with the whole
     * merged list (Live header, live rows, My header, own non-live rows), because it is the list
     * passed to the adapter in onCreateView.
     */
    private ArrayList<QANative> myArray = new ArrayList<QANative>();
    /**
     * Questions saved locally by the dialog, as loaded by selectQasNotSend and shown by
     * adapterNotSend. onCreateView replaces this object once, and updateData clears and refills
     * that same object afterwards.
     */
    private ArrayList<QANotSend> arrNotSend = new ArrayList<QANotSend>();
    private AlertDialog alertDialog;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private QANativeDAOImplem qaNativeDAOImplem;
    private QANativeNotSendDAOImplem mQANativeNotSendDAOImplem;
    private NativeQAAdapter adapter;
    private QANotSendAdapter adapterNotSend;
    private EmptyPage emptyPage;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private RecyclerView recyclerNotSend;
    private Button askBtn;
    private TextView screenText;
    /**
     * Anonymous flag sent with a new question: 1 when the checkbox is ticked, otherwise 0.
     */
    private int stateCheckBox = 0;
    /**
     * Name and question text taken from the dialog. addQuestion's getParams reads these fields, so
     * they hold whatever was last typed when Volley builds the request body.
     */
    private String nameStr;
    private String questionStr;
    private int scrollPos;
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * Which tab this fragment shows: 0 is live questions, 1 is own questions, 2 is both merged
     * with header rows. onCreate overwrites it from the arguments. Only type 2 polls and registers
     * socket listeners.
     */
    private int type = 2;
    /**
     * Values for the "action" parameter of the like request. The like callback picks one by the
     * question's my_like value.
     */
    private String action_like = "qa_set_like";
    private String action_unlike = "qa_unset_like";

    /**
     * Timers for the two polling loops started in onResume. onPause removes everything posted to
     * either of them.
     */
    private Handler handlerNotis = new Handler();
    private Handler handlerNotis2 = new Handler();

    /**
     * The list and type go into the arguments bundle rather than fields, so onCreate can read them
     * back, including when the system recreates the fragment.
     */
    public static NativeQAItemFragment newInstance(ArrayList<QANative> qas, int type) {
        NativeQAItemFragment fragment = new NativeQAItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("qas",qas);
        args.putInt("type",type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Polling starts only in type 2 and only when the node Q&A preference is off; with it on,
     * updates come through the socket handlers instead. Each Runnable reposts itself. The first
     * own-questions fetch happens 55 s after resume and the first live fetch 15 s after, and each
     * then repeats at the same interval until onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        //poll live questions every 15s and my questions every 55s
        if(type == 2) {
            if (PreferencesNorralix.getNodeQA(getActivity())) {
                return;
            }

            handlerNotis.postDelayed(new Runnable() {
                public void run() {
                    getQASessionsLive(0);
                    // Reposting this same Runnable from inside run keeps the loop alive. Removing
                    // the handler's callbacks is the only thing that stops it.
                    handlerNotis.postDelayed(this, 15000);
                }
            }, 15000);

            handlerNotis2.postDelayed(new Runnable() {
                public void run() {
                    getQASessionsMy();
                    handlerNotis2.postDelayed(this, 55000);
                }
            }, 55000);

        }
    }


    /**
     * removeCallbacksAndMessages(null) drops every pending Runnable on both handlers, so no poll
     * fires while the fragment is paused. Because onResume posts fresh Runnables, this removal is
     * what keeps each handler down to one loop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(type == 2) {
            handlerNotis.removeCallbacksAndMessages(null);
            handlerNotis2.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnectSocket();
    }

    /**
     * Removes the listeners initSocket added, rebuilding the same event names from the event id
     * and sala id in preferences. The names match only if those ids and the NEW_SOCKETS choice are
     * the same as when initSocket ran. With NEW_SOCKETS on, only the single qas_received_ event is
     * removed.
     */
    public void disconnectSocket(){
        if(type!=2){
            return;
        }

        Socket mSocket = SocketInstance.getInstance();
        if(mSocket!=null){
            if (SplashScreenActivity.NEW_SOCKETS) {
                String qas_received = "qas_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
                mSocket.off(qas_received);
                return;
            }

            String qa_like_received = "qa_add_like_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
            String qa_unlike_received = "qa_remove_like_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
            String qa_state_received = "qa_change_status_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
            String qa_play_received = "qa_play_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
            String qa_edit_received = "qa_edit_question_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
            mSocket.off(qa_like_received);
            mSocket.off(qa_unlike_received);
            mSocket.off(qa_state_received);
            mSocket.off(qa_play_received);
            mSocket.off(qa_edit_received);
        }
    }

    /**
     * Registers listeners on the shared socket for this event and sala, only in type 2 and only
     * when a socket instance exists. Each event is first removed with off, so repeated calls, as
     * when the view is recreated, do not stack duplicate listeners. The callbacks run off the UI
     * thread, so each one moves its work onto it with runOnUiThread before touching lists, the
     * database or adapters.
     */
    public void initSocket(){
        if(type!=2){
            return;
        }

        Socket mSocket = SocketInstance.getInstance();
        if(mSocket!=null) {

            if (SplashScreenActivity.NEW_SOCKETS) {
                String qas_received = "qas_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
                mSocket.off(qas_received);
                // In NEW_SOCKETS mode, one event carries every change as JSON with an "action"
                // field. The string is mapped to a number and handled by the second switch. An
                // action not listed leaves -1, which matches no case, so that message is ignored.
                // Unlike the older handlers below, this one does not check the node Q&A
                // preference.
                mSocket.on(qas_received, args -> getActivity().runOnUiThread(() -> {

                    Log.d("sockettttttttt", "initSocket: " + String.valueOf(args[0]));
                    // This check runs inside the UI Runnable because the fragment may have been
                    // detached between the socket callback and the Runnable running.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }

                    String data = String.valueOf(args[0]);
                    JSONObject json;
                    try {
                        json = new JSONObject(data);
                        String action = json.getString("action");
                        int actionInt = -1;

                        switch (action){
                            case "add_like":
                                actionInt = 1;
                                break;
                            case "remove_like":
                                actionInt = 2;
                                break;
                            case "edit_question":
                                actionInt = 3;
                                break;
                            case "play":
                                actionInt = 4;
                                break;
                            case "change_state":
                                actionInt = 0;
                                break;
                        }


                        switch (actionInt) {
                            //get socket like
                            case 1:
                                int qa_like = json.getInt("qa_id");
                                changeLikes(qa_like, 1);
                                break;
                            //get socket unlike
                            case 2:
                                int qa_unlike = json.getInt("qa_id");
                                changeLikes(qa_unlike, -1);
                                break;
                            //get state
                            case 0:
                                // Here "qa" holds the question itself as a JSON string, so it is
                                // parsed a second time, and "value" holds the new state.
                                String qa = json.getString("qa");
                                int qa_change_status = json.getInt("value");

                                JSONObject jsonAllQA = new JSONObject(qa);

                                QANative qaNational = new QANative();

                                int id = jsonAllQA.getInt("id");
                                String questionStr = jsonAllQA.getString("question");
                                int user = jsonAllQA.getInt("user");
                                int play = jsonAllQA.getInt("play");
                                int anonymous = jsonAllQA.getInt("anonymous");
                                qaNational.setId(id);
                                qaNational.setQuestion(questionStr);
                                qaNational.setUser(user);
                                qaNational.setPlay(play);
                                // The current sala id is stored as the question's screen, so
                                // updateData's sala filter keeps the row.
                                qaNational.setScreen(PreferencesNorralix.getSalaId(getContext()));
                                qaNational.setAnonymous(anonymous);

                                if (jsonAllQA.has("state")) {
                                    qaNational.setState(jsonAllQA.getInt("state"));
                                }

                                if (jsonAllQA.has("name")) {
                                    qaNational.setName(jsonAllQA.getString("name"));
                                }

                                // When both keys are present, user_name wins over name because it
                                // is read second.
                                if (jsonAllQA.has("user_name")) {
                                    qaNational.setName(jsonAllQA.getString("user_name"));
                                }

                                if (jsonAllQA.has("my_like")) {
                                    qaNational.setMy_like(jsonAllQA.getInt("my_like"));
                                }

                                if (jsonAllQA.has("likes")) {
                                    qaNational.setLikes(jsonAllQA.getInt("likes"));
                                }

                                // The event's state value overrides any "state" inside the
                                // question, so the row lands in the live or own list by its new
                                // state. After the refresh, a question that became live (value 1)
                                // and has a non-zero id is fetched again through getQA, so the
                                // server's full copy replaces this one.
                                qaNational.setState(qa_change_status);
                                qaNativeDAOImplem.insert(qaNational, eventDatabase);
                                updateData();
                                if (qaNational.getId() != 0 && qa_change_status == 1) {
                                    getQA(qaNational.getId(), qa_change_status);
                                }

                                break;

                            // Edit: puts the new text on every matching row in both lists, writes
                            // each back through insert, and refreshes the adapter without a
                            // database reload.
                            case 3:
                                int edit_qa = json.getInt("qa_id");
                                String questionS = json.getString("value");
                                for (QANative live : liveArray) {
                                    if (live.getId() == edit_qa) {
                                        live.setQuestion(questionS);
                                        qaNativeDAOImplem.insert(live, eventDatabase);
                                    }
                                }

                                for (QANative my : myArray) {
                                    if (my.getId() == edit_qa) {
                                        my.setQuestion(questionS);
                                        qaNativeDAOImplem.insert(my, eventDatabase);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                break;

                            // Play: the question with the given id gets the sent value, and any
                            // other row in the same list with play 1 is set to 0, so at most one
                            // row per list stays playing. Example: live rows 5 (play 1) and 8
                            // (play 0) with event id 8, value 1 leave 8 at 1 and 5 at 0. The same
                            // event with value 0 leaves both at 0.
                            case 4:
                                int qa_play_id = json.getInt("qa_id");
                                int qa_play = json.getInt("value");
                                for (QANative live : liveArray) {
                                    if (live.getId() == qa_play_id) {
                                        live.setPlay(qa_play);
                                        qaNativeDAOImplem.insert(live, eventDatabase);
                                    } else if (live.getPlay() == 1) {
                                        live.setPlay(0);
                                        qaNativeDAOImplem.insert(live, eventDatabase);
                                    }
                                }

                                for (QANative my : myArray) {
                                    if (my.getId() == qa_play_id) {
                                        my.setPlay(qa_play);
                                        qaNativeDAOImplem.insert(my, eventDatabase);
                                    }
                                    else if (my.getPlay() == 1) {
                                        my.setPlay(0);
                                        qaNativeDAOImplem.insert(my, eventDatabase);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }));
                // Returning here means the per-action events below are registered only when
                // NEW_SOCKETS is off.
                return;
            }

            // Older protocol: one event per action, with positional arguments instead of a JSON
            // envelope.
            String qa_state_received = "qa_change_status_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
            String qa_like_received = "qa_add_like_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
            String qa_unlike_received = "qa_remove_like_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
            String qa_play_received = "qa_play_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
            String qa_edit_received = "qa_edit_question_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext());
            mSocket.off(qa_state_received);
            mSocket.off(qa_like_received);
            mSocket.off(qa_unlike_received);
            mSocket.off(qa_play_received);
            mSocket.off(qa_edit_received);
            //get state
            mSocket.on(qa_state_received, args -> getActivity().runOnUiThread(() -> {

                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // These handlers act only when the node Q&A preference is on, the same flag that
                // turns polling off in onResume.
                if (!PreferencesNorralix.getNodeQA(getActivity())) {
                    return;
                }

                // id_qa stays 0 when the JSON fails to parse. updateData below still runs, but the
                // getQA refetch is skipped.
                int id_qa = 0;
                String data = String.valueOf(args[0]);
                // The second socket argument is the new state, applied over the parsed question
                // just as in the NEW_SOCKETS change_state case.
                int qa_change_status = Integer.parseInt(String.valueOf(args[1]));
                JSONObject json;
                try {
                    json = new JSONObject(data);

                    QANative qaNational = new QANative();

                    int id = json.getInt("id");
                    String question = json.getString("question");
                    int user = json.getInt("user");
                    int play = json.getInt("play");
                    int anonymous = json.getInt("anonymous");
                    qaNational.setId(id);
                    qaNational.setQuestion(question);
                    qaNational.setUser(user);
                    qaNational.setPlay(play);
                    qaNational.setScreen(PreferencesNorralix.getSalaId(getContext()));
                    qaNational.setAnonymous(anonymous);

                    if (json.has("state")) {
                        qaNational.setState(json.getInt("state"));
                    }

                    if (json.has("name")) {
                        qaNational.setName(json.getString("name"));
                    }

                    if (json.has("user_name")) {
                        qaNational.setName(json.getString("user_name"));
                    }

                    if (json.has("my_like")) {
                        qaNational.setMy_like(json.getInt("my_like"));
                    }

                    if (json.has("likes")) {
                        qaNational.setLikes(json.getInt("likes"));
                    }

                    qaNational.setState(qa_change_status);
                    id_qa = qaNational.getId();
                    qaNativeDAOImplem.insert(qaNational, eventDatabase);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                updateData();
                if (id_qa != 0 && qa_change_status == 1) {
                    getQA(id_qa, qa_change_status);
                }
            }));

            //get socket like
            mSocket.on(qa_like_received, args -> getActivity().runOnUiThread(() -> {

                if (!isAdded() || getActivity() == null) {
                    return;
                }

                if (!PreferencesNorralix.getNodeQA(getActivity())) {
                    return;
                }

                // The first argument is the question id as text. changeLikes adds one to that
                // question's like count in the live list.
                int qa_like = Integer.parseInt(String.valueOf(args[0]));
                changeLikes(qa_like, 1);
            }));

            //get socket unlike
            mSocket.on(qa_unlike_received, args -> getActivity().runOnUiThread(() -> {

                if (!isAdded() || getActivity() == null) {
                    return;
                }

                if (!PreferencesNorralix.getNodeQA(getActivity())) {
                    return;
                }

                int qa_unlike = Integer.parseInt(String.valueOf(args[0]));
                changeLikes(qa_unlike, -1);
            }));

            //get socket edit qa mod
            mSocket.on(qa_edit_received, args -> getActivity().runOnUiThread(() -> {

                if (!isAdded() || getActivity() == null) {
                    return;
                }

                if (!PreferencesNorralix.getNodeQA(getActivity())) {
                    return;
                }

                // The first argument is the question id and the second is its new text. Both lists
                // are patched and written back, as in the NEW_SOCKETS edit case.
                int edit_qa = Integer.parseInt(String.valueOf(args[0]));
                String question = String.valueOf(args[1]);
                for (QANative live : liveArray) {
                    if (live.getId() == edit_qa) {
                        live.setQuestion(question);
                        qaNativeDAOImplem.insert(live, eventDatabase);
                    }
                }

                for (QANative my : myArray) {
                    if (my.getId() == edit_qa) {
                        my.setQuestion(question);
                        qaNativeDAOImplem.insert(my, eventDatabase);
                    }
                }
                adapter.notifyDataSetChanged();
            }));

            //get socket play qa
            mSocket.on(qa_play_received, args -> getActivity().runOnUiThread(() -> {

                if (!isAdded() || getActivity() == null) {
                    return;
                }

                if (!PreferencesNorralix.getNodeQA(getActivity())) {
                    return;
                }

                // The same rule as the NEW_SOCKETS play case: the named question gets the second
                // argument, and any other row marked playing is reset to 0.
                int qa_play_id = Integer.parseInt(String.valueOf(args[0]));
                int qa_play = Integer.parseInt(String.valueOf(args[1]));
                for (QANative live : liveArray) {
                    if (live.getId() == qa_play_id) {
                        live.setPlay(qa_play);
                        qaNativeDAOImplem.insert(live, eventDatabase);
                    } else if (live.getPlay() == 1) {
                        live.setPlay(0);
                        qaNativeDAOImplem.insert(live, eventDatabase);
                    }
                }

                for (QANative my : myArray) {
                    if (my.getId() == qa_play_id) {
                        my.setPlay(qa_play);
                        qaNativeDAOImplem.insert(my, eventDatabase);
                    }
                    else if (my.getPlay() == 1) {
                        my.setPlay(0);
                        qaNativeDAOImplem.insert(my, eventDatabase);
                    }
                }
                adapter.notifyDataSetChanged();
            }));

        }
    }

    /**
     * Builds the first lists straight from the arguments, before any database read. Type 0 takes
     * rows with state 1, type 1 takes the user's rows, and type 2 takes both but leaves live rows
     * out of the own list. No sala filter or header rows are applied here; updateData replaces all
     * of this once it runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        qasArray.clear();
        liveArray.clear();
        myArray.clear();
        qasArray = getArguments().getParcelableArrayList("qas");

        // type is assigned from the arguments inside this condition, so every later check in this
        // class sees the argument value.
        if ((type = getArguments().getInt("type")) == 0) {
            for (QANative qa : qasArray) {
                if (qa.getState() == 1) {
                    liveArray.add(qa);
                }
            }
        }

        if (type == 1) {
            for (QANative qa : qasArray) {
                // The user id is kept as text in preferences and parsed here, and each row's user
                // is compared with it.
                if (qa.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
                    myArray.add(qa);
                }
            }
        }

        if (type == 2) {
            for (QANative qa : qasArray) {
                if (qa.getState() == 1) {
                    liveArray.add(qa);
                }
            }

            for (QANative qa : qasArray) {
                if (qa.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))
                        && qa.getState() != 1) {
                    myArray.add(qa);
                }
            }
        }

    }

    /**
     * Rebuilds the shown lists from the database and then refreshes both adapters. Each branch
     * applies the same sala filter: with a sala id set, only rows whose screen equals it are kept;
     * with sala id 0, all rows are kept. The method touches views and adapters. The DAO null check
     * returns before onCreateView has assigned the DAO, but by then qasArray has already been
     * cleared.
     */
    public void updateData() {
        //recarrega as perguntas guardadas na base de dados
        qasArray.clear();

        if (qaNativeDAOImplem == null) return;
        qasArray.addAll(qaNativeDAOImplem.select(eventDatabase));

        //se pagina de live preenche o Array de Live
        if (type == 0) {
            liveArray.clear();

            for (QANative qa : qasArray) {
                if (qa.getState() == 1) {
                    if (PreferencesNorralix.getSalaId(getContext()) != 0) {
                        if(qa.getScreen() == PreferencesNorralix.getSalaId(getContext())) {
                            liveArray.add(qa);
                        }
                    } else {
                        liveArray.add(qa);
                    }
                }
            }
            checkEmpty(liveArray);
        }

        //se pagina de my questions preenche o Array de My Q&A
        if (type == 1) {
            myArray.clear();

            // Unsent questions are reloaded too, and their list is hidden when there are none.
            arrNotSend.clear();
            arrNotSend.addAll(mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase));
            if(arrNotSend.size()==0){
                recyclerNotSend.setVisibility(View.GONE);
            }else{
                recyclerNotSend.setVisibility(View.VISIBLE);
            }

            for (QANative qa : qasArray) {
                if (qa.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
                    if (PreferencesNorralix.getSalaId(getContext()) != 0) {
                        if(qa.getScreen() == PreferencesNorralix.getSalaId(getContext())) {
                            myArray.add(qa);
                        }
                    } else {
                        myArray.add(qa);
                    }
                }
            }

            checkEmpty(myArray);
        }

        //se pagina de global preenche tanto as listas de Live como de My Q&A
        if (type == 2) {

            ArrayList<QANative> finalArray = new ArrayList<>();

            liveArray.clear();

            for (QANative qa : qasArray) {
                if (qa.getState() == 1) {
                    if (PreferencesNorralix.getSalaId(getContext()) != 0) {
                        if(qa.getScreen() == PreferencesNorralix.getSalaId(getContext())) {
                            liveArray.add(qa);
                        }
                    } else {
                        liveArray.add(qa);
                    }
                }
            }

            // A made-up row with state 20, id -1 and name "Live" serves as the section header and
            // goes to the adapter in the same list as the real questions.
            if(liveArray.size()>0){
                QANative qa = new QANative();
                qa.setState(20);
                qa.setName("Live");
                qa.setId(-1);
                liveArray.add(0,qa);
            }

            // s1 is the index where the own section starts. Example: 3 live and 2 own questions
            // give a liveArray of 4 with its header, so s1 is 4. finalArray then holds 6, and the
            // "My" header is inserted at index 4, giving 7 rows: Live, three live, My, two own.
            int s1 = liveArray.size();

            for(QANative liveQA:liveArray){
                finalArray.add(liveQA);
            }

            myArray.clear();

            arrNotSend.clear();
            arrNotSend.addAll(mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase));
            if(arrNotSend.size()==0){
                recyclerNotSend.setVisibility(View.GONE);
            }else{
                recyclerNotSend.setVisibility(View.VISIBLE);
            }

            for (QANative qa : qasArray) {
                if (qa.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
                    if (PreferencesNorralix.getSalaId(getContext()) != 0) {
                        // Live questions are left out of the own section, so a question never
                        // shows in both sections.
                        if (qa.getScreen() == PreferencesNorralix.getSalaId(getContext())
                                && qa.getState() != 1) {
                            myArray.add(qa);
                        }
                    } else if (qa.getState() != 1) {
                        myArray.add(qa);
                    }
                }

            }

            for(QANative myQA:myArray){
                finalArray.add(myQA);
            }

            // The "My" header (id -2) is added only when at least one own row follows the live
            // section. With no live and no own rows the list stays empty, and checkEmpty shows the
            // empty page.
            if(finalArray.size()>s1) {
                QANative qa = new QANative();
                qa.setState(20);
                qa.setName("My");
                qa.setId(-2);
                finalArray.add(s1, qa);
            }
            // myArray is cleared and refilled rather than replaced, which keeps the list object
            // that onCreateView handed to setAllEventsArray.
            myArray.clear();
            myArray.addAll(finalArray);
            checkEmpty(myArray);
        }

        // The label follows the current sala preference and shows a dash when no sala is set.
        if(PreferencesNorralix.getSalaId(getContext()) != 0){
            screenText.setText(PreferencesNorralix.getSalaName(getContext()));
        }else{
            screenText.setText("-");
        }

        adapterNotSend.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * Order matters here. The DAOs must exist before the unsent read. setAllEventsArray must
     * create the adapter before checkEmpty, which notifies it, and before setAdapter. Both
     * adapters must be in place before getQASessionsLive, whose reply or error ends in updateData.
     * The socket listeners are attached last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_native_qaitem, container, false);


        emptyPage = (EmptyPage) view.findViewById(R.id.no_qas);

        askBtn = (Button) view.findViewById(R.id.chatBtnQA);
        screenText = (TextView) view.findViewById(R.id.screenName);

        askBtn.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
        askBtn.setAlpha(0.8f);

        if(PreferencesNorralix.getSalaId(getContext())!=0){
            screenText.setText(PreferencesNorralix.getSalaName(getContext()));
        }else{
            screenText.setText("-");
        }

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        qaNativeDAOImplem = daoFactory.createQANativeDAOImplem();
        mQANativeNotSendDAOImplem = daoFactory.createQANativeNotSendDAOImplem();
        attendeeDAOImplem=daoFactory.createAttendeeDAO();

        recyclerView = (RecyclerView) view.findViewById(R.id.listQA);
        recyclerNotSend = (RecyclerView) view.findViewById(R.id.listNotSend);
        recyclerNotSend.setNestedScrollingEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerNotSend.setLayoutManager(new LinearLayoutManager(getContext()));
        scrollPos = linearLayoutManager.findFirstVisibleItemPosition();
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        recyclerNotSend.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        // Types 0 and 1 give the adapter their own list. Type 2 gives it myArray, which updateData
        // later fills with the merged list.
        if (type == 0) {
            setAllEventsArray(liveArray);
            checkEmpty(liveArray);
            recyclerNotSend.setVisibility(View.GONE);
        } else if (type == 1) {
            setAllEventsArray(myArray);
            checkEmpty(myArray);
            arrNotSend.clear();
            // This replaces arrNotSend with the DAO's list. adapterNotSend is built below from
            // this object, and updateData later refills it in place.
            arrNotSend = mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase);
            if(arrNotSend.size()==0){
                recyclerNotSend.setVisibility(View.GONE);
            }else{
                recyclerNotSend.setVisibility(View.VISIBLE);
            }

        } else if (type == 2) {
            setAllEventsArray(myArray);
            checkEmpty(myArray);
            arrNotSend.clear();
            arrNotSend = mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase);
            if(arrNotSend.size()==0){
                recyclerNotSend.setVisibility(View.GONE);
            }else{
                recyclerNotSend.setVisibility(View.VISIBLE);
            }
        }

        // Opens a dialog for a new question that only its close or send buttons can dismiss. The
        // name field is prefilled with the attendee's first and last name, looked up by the user
        // id from preferences.
        askBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset when the dialog opens, so a flag left over from an earlier dialog cannot
                // block this one's send button.
                sending_qa=false;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.activity_add_question_qanative, null);

                builder.setView(dialogView);
                builder.setCancelable(false);

                alertDialog = builder.create();

                CheckBox checkBox = dialogView.findViewById(R.id.checkbox_question);
                final EditText editText = dialogView.findViewById(R.id.add_question);
                final EditText editName = dialogView.findViewById(R.id.name_question);
                final TextView commentCounter = dialogView.findViewById(R.id.qa_comment_counter);
                TextView titleName = dialogView.findViewById(R.id.title_name_question);


                checkBox.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
                titleName.setTextColor(PreferencesNorralix.getColor(getContext()));

                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase,Integer.valueOf(PreferencesNorralix.getId(getContext())));

                editName.setText(attendee.getName(getContext())+" "+attendee.getLastName(getContext()));

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Shows the current length out of 250. This code only displays the count
                        // and does not shorten the text.
                        commentCounter.setText(editText.getText().length() + " / 250");
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                ImageButton closeBtn = (ImageButton) dialogView.findViewById(R.id.close_question);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                Button sendBtn = (Button) dialogView.findViewById(R.id.send_question);
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Ignores a tap while an earlier tap's handler is still running.
                        if(sending_qa){
                            return;
                        }


                        sending_qa=true;

                        nameStr = editName.getText().toString().trim();
                        questionStr = editText.getText().toString().trim();


                        // Validation checks the typed name even for an anonymous question. The
                        // anonymous string replaces the name only after both fields pass.
                        if(checkFields()){
                            if (checkBox.isChecked()) {
                                stateCheckBox = 1;
                                nameStr = getContext().getResources().getString(R.string.anonymous);
                            } else {
                                stateCheckBox = 0;
                            }

                            // The question is first saved locally with send 0 and the current sala
                            // as its screen, so updateData shows it in the unsent list at once.
                            // addQuestion then posts it and marks it sent on success.
                            QANotSend qaNotSend = new QANotSend();
                            qaNotSend.setId(0-new Random().nextInt(990) + 10);
                            qaNotSend.setName(nameStr);
                            qaNotSend.setQuestion(questionStr);
                            qaNotSend.setAnonymous(stateCheckBox);
                            qaNotSend.setSend(0);
                            qaNotSend.setScreen(PreferencesNorralix.getSalaId(getContext()));

                            mQANativeNotSendDAOImplem.insert(qaNotSend,eventDatabase);
                            alertDialog.dismiss();

                            sending_qa=false;
                            updateData();
                            addQuestion(qaNotSend);
                        }else{
                            sending_qa=false;
                        }

                    }
                });

                sendBtn.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

                alertDialog.show();

            }
        });

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapterNotSend=new QANotSendAdapter(arrNotSend,getContext());
        recyclerNotSend.setAdapter(adapterNotSend);
        adapterNotSend.notifyDataSetChanged();

        //Objetivo: busca dados a online
        getQASessionsLive(1);
        initSocket();

        return view;
    }


    /**
     * Both values are already trimmed, so text made only of spaces counts as missing. In that case
     * a toast is shown and false is returned.
     */
    private boolean checkFields() {
        if(nameStr.equals("") || questionStr.equals("")){
            Toast.makeText(getContext(),getString(R.string.missing_fields),Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Posts the question. When a reply arrives, parseJSONAddQuestion marks the local unsent row as
     * sent if error is 0. With node Q&A on, the reply is also stored as a question row and the raw
     * response is emitted on the socket; with it off, the user's questions are fetched again
     * instead. On a network error the flag is reset and the dialog dismissed, and the row stays
     * unsent in the local table.
     */
    private void addQuestion(final QANotSend qaNotSend) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://qa-service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Volley can deliver the reply after the fragment is detached, and the
                        // preference and socket calls below need an attached activity.
                        if( !isAdded() || getActivity()==null){
                            return;
                        }

                        try{
                            parseJSONAddQuestion(response,qaNotSend);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        sending_qa=false;

                        if(PreferencesNorralix.getNodeQA(getActivity())){

                            try{
                                parseJSONgetAddSingleQA(response);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                            Socket mSocket = SocketInstance.getInstance();
                            if (SplashScreenActivity.NEW_SOCKETS) {
                                // NEW_SOCKETS mode uses one "qas" event with an action name and a
                                // trailing 0, while the older mode uses a dedicated event. Both
                                // send the sala id and then the event id.
                                mSocket.emit("qas", "add", response, PreferencesNorralix.getSalaId(getActivity()),PreferencesNorralix.getIdEvent(getActivity()),0);
                            }else{
                                mSocket.emit("qa_add", response, PreferencesNorralix.getSalaId(getActivity()),PreferencesNorralix.getIdEvent(getActivity()));
                            }

                        }else{
                            getQASessionsMy();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //send error
                        sending_qa=false;
                        alertDialog.dismiss();

                    }
                }) {
            // The question, name and anonymous values come from the fragment fields as they are
            // when Volley builds the body. Both screen and session carry the sala id stored on the
            // unsent row.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "qa_add");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("question", questionStr);
                params.put("name",nameStr);
                params.put("anonymous",String.valueOf(stateCheckBox));
                params.put("screen",String.valueOf(qaNotSend.getScreen()));
                params.put("session",String.valueOf(qaNotSend.getScreen()));
                params.put("os","android");
                return params;
            }

        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0, the same unsent object is written again through insert with send set to 1. Any
     * other error value leaves it at 0.
     */
    private void parseJSONAddQuestion(String response,QANotSend qaNotSend) throws JSONException {

        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        String error_msg = json.getString("error_name");

        if (error==0){
            qaNotSend.setSend(1);
            mQANativeNotSendDAOImplem.insert(qaNotSend,eventDatabase);
        }
    }


    /**
     * Creates a new adapter around the given list without attaching it; onCreateView sets it on
     * the RecyclerView afterwards. Tapping a question does nothing. The like button sends set or
     * unset depending on my_like, where 0 means not yet liked.
     */
    public void setAllEventsArray(ArrayList<QANative> setEventArr) {
        adapter = new NativeQAAdapter(type,setEventArr, getContext(), new NativeQAAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QANative qa) {

            }

            @Override
            public void likeMessage(QANative qa) {
                if (qa.getMy_like() == 0) {
                    likeQAs(action_like,qa);
                } else {
                    likeQAs(action_unlike,qa);
                }
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the empty page when the given list is empty and picks its texts by type. In types 1
     * and 2, any unsent question hides the page even when the list is empty, because the unsent
     * list is showing then. Type 2 uses the same texts as type 1.
     */
    public void checkEmpty(ArrayList<QANative> supahArray){
        if(supahArray.size()==0){
            emptyPage.setVisibility(View.VISIBLE);
        }else{
            emptyPage.setVisibility(View.GONE);
        }

        if(type==0) {
            emptyPage.setTextView1(getString(R.string.empty_title_question_live));
            emptyPage.setTextView2(getString(R.string.empty_text_question_live));
        }

        if(type==1) {
            emptyPage.setTextView1(getString(R.string.empty_title_question_my));
            emptyPage.setTextView2(getString(R.string.empty_text_question_my));

            if(arrNotSend.size()>0){
                emptyPage.setVisibility(View.GONE);
            }
        }

        if(type==2) {
            emptyPage.setTextView1(getString(R.string.empty_title_question_my));
            emptyPage.setTextView2(getString(R.string.empty_text_question_my));

            if(arrNotSend.size()>0){
                emptyPage.setVisibility(View.GONE);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Posts a like or unlike for one question. The socket emit in the reply reads my_like before
     * parseJSONlikeQAs changes it, so it reflects the state at tap time: 0 sends add_like,
     * anything else sends remove_like. The emit happens whenever node Q&A is on, before the
     * reply's error field is read and whatever its value.
     */
    private void likeQAs(String action, QANative qa) {
        //action ->  qa_set_like or qa_unset_like
        final String guerra = action;
        final QANative qaLike = qa;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://qa-service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if( !isAdded() || getActivity()==null){
                            return;
                        }

                        if(PreferencesNorralix.getNodeQA(getActivity())){
                            Socket mSocket = SocketInstance.getInstance();
                            if(qaLike.getMy_like()==0) {

                                if (SplashScreenActivity.NEW_SOCKETS) {
                                    mSocket.emit("qas", "add_like", qaLike.getId(), PreferencesNorralix.getSalaId(getActivity()),PreferencesNorralix.getIdEvent(getActivity()),0);
                                }else{
                                    mSocket.emit("qa_add_like", qaLike.getId(), PreferencesNorralix.getSalaId(getActivity()),PreferencesNorralix.getIdEvent(getActivity()));
                                }
                            }else{
                                if (SplashScreenActivity.NEW_SOCKETS) {
                                    mSocket.emit("qas", "remove_like", qaLike.getId(), PreferencesNorralix.getSalaId(getActivity()),PreferencesNorralix.getIdEvent(getActivity()),0);
                                }else{
                                    mSocket.emit("qa_remove_like", qaLike.getId(), PreferencesNorralix.getSalaId(getActivity()),PreferencesNorralix.getIdEvent(getActivity()));
                                }
                            }
                        }

                        //Objetivo: dar like ou deslike na mensagem
                        try{
                            parseJSONlikeQAs(response,guerra,qaLike);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //error
                    }
                }) {
            // The session sent is the question's stored screen, not the current sala preference.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("qa", String.valueOf(qaLike.getId()));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("session", String.valueOf(qaLike.getScreen()));
                params.put("os","android");
                return params;
            }

        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Only error 0 changes local state. A question with my_like 0 becomes liked with a +1 count
     * change; otherwise it becomes unliked with -1. clickLikeMsg applies both.
     */
    private void parseJSONlikeQAs(String response,String likeMessage, QANative qa) throws JSONException {
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        String error_msg = json.getString("error_name");

        if (error==0){
            QANative qaLike = qa;
            if(qaLike.getMy_like()==0){
                clickLikeMsg(qaLike.getId(),1,1);
            }else{
                clickLikeMsg(qaLike.getId(),0,-1);
            }
        }
    }

    /**
     * Searches only liveArray. It stores the new liked flag and writes the count back, but changes
     * the count only when node Q&A is off; with it on, counts change through changeLikes when the
     * like socket events arrive. Example with node Q&A off: 4 likes, liked 1 and total 1 give
     * my_like 1 and 5 likes.
     */
    public void clickLikeMsg(int id,int liked,int total){
        //altera o estado do like na mensagem clicada
        //e altera o numeros de likes total
        for(QANative qa : liveArray){
            if(qa.getId() == id){
                qaNativeDAOImplem.likeMessage(eventDatabase,id,liked);
                qa.setMy_like(liked);

                if(!PreferencesNorralix.getNodeQA(getActivity())) {
                    qa.setLikes(qa.getLikes() + total);
                }
                qaNativeDAOImplem.totalMessagesLiked(eventDatabase,qa);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Adds total (+1 or -1) to the like count of each matching row in liveArray and writes the
     * count back. Questions only in the own list are left unchanged. Example: 3 likes with total
     * -1 gives 2.
     */
    public void changeLikes(int id,int total){
        //aumenta o numeros de likes total
        for(QANative qa : liveArray){
            if(qa.getId() == id){
                qa.setLikes(qa.getLikes()+total);
                qaNativeDAOImplem.totalMessagesLiked(eventDatabase,qa);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Fetches the live questions for the current event and sala. With load_my 1, as on the first
     * load from onCreateView, parsing is followed by getQASessionsMy, so both sets are stored
     * before the list refresh. With 0, as in the poll, only updateData follows. A network error
     * still calls updateData, so the view shows what the database holds.
     */
    private void getQASessionsLive(final int load_my){
        final int my = load_my;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://qa-service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        if( !isAdded() || getActivity()==null){
                            return;
                        }
                        // The parse runs on an AsyncTask so the JSON parsing and database writes
                        // stay off the UI thread. The list refresh follows in onPostExecute.
                        new NativeQAItemFragment.parseQASessionsLive(my).execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if( !isAdded() || getActivity()==null){
                            return;
                        }

                        updateData();
                    }
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "qa_get_session_live");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                // The device language is sent so the server can localise its reply.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("session", String.valueOf(PreferencesNorralix.getSalaId(getContext())));
                params.put("os","android");
                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses the response and writes the database in doInBackground, then continues on the UI
     * thread in onPostExecute. It is a non-static inner class, so it reaches the fragment's DAO
     * and methods.
     */
    private class parseQASessionsLive extends AsyncTask<String, String, String> {
        int load_my = 0;

        public parseQASessionsLive(int load_my) {
            this.load_my = load_my;
        }

        protected String doInBackground(String... responses) {


            try{
                // Live rows for this sala are deleted once the whole response has parsed, so
                // questions no longer live on the server disappear. This runs off the main thread,
                // and updateData then runs in onPostExecute on the UI thread.
                parseJSONgetQASessionsLive(responses[0]);

            }catch (JSONException e){
                e.printStackTrace();
            }

            return null;
        }


        @Override

        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            if( !isAdded() || getActivity()==null){
                return;
            }

            // The first load chains into the own-questions fetch, which ends in updateData itself,
            // so the refresh is not repeated here.
            if (load_my==1) {
                getQASessionsMy();
            }else {
                updateData();
            }
        }

    }

    /**
     * Builds the rows in a local list and writes them only after the whole array has parsed. Each
     * row's screen is the current sala and its state is forced to 1, so updateData treats every
     * row returned here as live.
     */
    private void parseJSONgetQASessionsLive(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        final String error_msg = json.getString("error_name");
        ArrayList<QANative> live = new ArrayList<>();

        if (error==0){
            JSONArray jsonArray = json.getJSONArray("results");

            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonAllQA = jsonArray.getJSONObject(i);
                QANative qaNational = new QANative();

                int id = jsonAllQA.getInt("id");
                String question = jsonAllQA.getString("question");
                int user = jsonAllQA.getInt("user");
                int play = jsonAllQA.getInt("play");
                int anonymous = jsonAllQA.getInt("anonymous");
                qaNational.setId(id);
                qaNational.setQuestion(question);
                qaNational.setUser(user);
                qaNational.setPlay(play);
                // The screen comes from the current sala, not from the response, so updateData's
                // filter keeps these rows for the sala they were fetched for.
                qaNational.setScreen(PreferencesNorralix.getSalaId(getContext()));
                qaNational.setAnonymous(anonymous);

                if(jsonAllQA.has("state")) {
                    qaNational.setState(jsonAllQA.getInt("state"));
                }
                // This overrides any state from the response, so every question in this reply is
                // stored as live.
                qaNational.setState(1);

                if(jsonAllQA.has("name")) {
                    qaNational.setName(jsonAllQA.getString("name"));
                }

                if(jsonAllQA.has("user_name")) {
                    qaNational.setName(jsonAllQA.getString("user_name"));
                }

                if(jsonAllQA.has("my_like")) {
                    qaNational.setMy_like(jsonAllQA.getInt("my_like"));
                }

                if(jsonAllQA.has("likes")) {
                    qaNational.setLikes(jsonAllQA.getInt("likes"));
                }

                Log.d("Qaaaaaaaaaaaa LIVE", "parseJSONgetQASessionsMy: "+jsonAllQA.toString());

                live.add(qaNational);
            }
        }
        // An error value other than 0 still reaches this point with an empty list, so the sala's
        // live rows are deleted and none are put back. A JSON failure throws before this line and
        // leaves the table as it was.
        qaNativeDAOImplem.deleteLive(eventDatabase,PreferencesNorralix.getSalaId(getActivity()));
        for (QANative qa : live) {
            qaNativeDAOImplem.insert(qa, eventDatabase);
        }
    }




    /**
     * Fetches the user's questions for the current event and sala. parseQASessionsMy handles the
     * reply, and both the reply and an error end in updateData.
     */
    private void getQASessionsMy(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://qa-service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if( !isAdded() || getActivity()==null){
                            return;
                        }
                        // Parsing and database writes again run off the UI thread, and the refresh
                        // follows in onPostExecute.
                        new NativeQAItemFragment.parseQASessionsMy().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if( !isAdded() || getActivity()==null){
                            return;
                        }

                        updateData();
                    }
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "qa_get_session_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("session", String.valueOf(PreferencesNorralix.getSalaId(getContext())));
                params.put("os","android");
                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * deleteMy runs before parsing. A reply that fails to parse therefore leaves the sala's own
     * rows deleted, with nothing reinserted until the next fetch, and an error value other than 0
     * ends the same way.
     */
    private class parseQASessionsMy extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... responses) {


            try {
                qaNativeDAOImplem.deleteMy(eventDatabase,PreferencesNorralix.getSalaId(getActivity()));
                parseJSONgetQASessionsMy(responses[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if( !isAdded() || getActivity()==null){
                return;
            }

            updateData();
        }
    }

    /**
     * Inserts each row as it is parsed. Unlike the live parse, it keeps the server's state, which
     * decides whether updateData places the row in the live or the own list.
     */
    private void parseJSONgetQASessionsMy(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        final String error_msg = json.getString("error_name");

        if (error==0){
            JSONArray jsonArray = json.getJSONArray("results");

            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonAllQA = jsonArray.getJSONObject(i);
                QANative qaNational = new QANative();

                int id = jsonAllQA.getInt("id");
                String question = jsonAllQA.getString("question");
                int user = jsonAllQA.getInt("user");
                int play = jsonAllQA.getInt("play");
                int anonymous = jsonAllQA.getInt("anonymous");
                qaNational.setId(id);
                qaNational.setQuestion(question);
                qaNational.setUser(user);
                qaNational.setPlay(play);
                qaNational.setScreen(PreferencesNorralix.getSalaId(getContext()));
                qaNational.setAnonymous(anonymous);

                if(jsonAllQA.has("state")) {
                    qaNational.setState(jsonAllQA.getInt("state"));
                }

                if(jsonAllQA.has("name")) {
                    qaNational.setName(jsonAllQA.getString("name"));
                }

                if(jsonAllQA.has("user_name")) {
                    qaNational.setName(jsonAllQA.getString("user_name"));
                }

                if(jsonAllQA.has("my_like")) {
                    qaNational.setMy_like(jsonAllQA.getInt("my_like"));
                }

                if(jsonAllQA.has("likes")) {
                    qaNational.setLikes(jsonAllQA.getInt("likes"));
                }

                qaNativeDAOImplem.insert(qaNational, eventDatabase);
            }

        }
    }


    /**
     * Fetches one question by id after a socket state change. parseQA stores it with the state
     * carried by that event, and both the reply and an error end in updateData.
     */
    private void getQA(final int qa_id,final int status){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://qa-service.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if( !isAdded() || getActivity()==null){
                            return;
                        }

                        new NativeQAItemFragment.parseQA(status).execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if( !isAdded() || getActivity()==null){
                            return;
                        }

                        updateData();

                    }
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "qa_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("qa", String.valueOf(qa_id));
                params.put("os","android");
                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Carries the state from the socket event into the background parse, so the stored question
     * gets that state and not the server's.
     */
    private class parseQA extends AsyncTask<String, String, String> {
        int status = 0;

        public parseQA(int status) {
            this.status = status;
        }

        @Override
        protected String doInBackground(String... responses) {
            try{
                parseJSONgetQA(responses[0],status);

            }catch (JSONException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            if( !isAdded() || getActivity()==null){
                return;
            }

            updateData();
        }
    }

    /**
     * The reply holds a single question under "result". The status argument overrides its state,
     * and the other fields are read the same way as in the list parsers.
     */
    private void parseJSONgetQA(String response, int status) throws JSONException {
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        final String error_msg = json.getString("error_name");

        if (error==0){
            JSONObject jsonAllQA = json.getJSONObject("result");
            QANative qaNational = new QANative();

            int id = jsonAllQA.getInt("id");
            String question = jsonAllQA.getString("question");
            int user = jsonAllQA.getInt("user");
            int play = jsonAllQA.getInt("play");
            int anonymous = jsonAllQA.getInt("anonymous");
            qaNational.setId(id);
            qaNational.setQuestion(question);
            qaNational.setUser(user);
            qaNational.setPlay(play);
            qaNational.setScreen(PreferencesNorralix.getSalaId(getContext()));
            qaNational.setAnonymous(anonymous);

            if(jsonAllQA.has("state")) {
                qaNational.setState(jsonAllQA.getInt("state"));
            }

            qaNational.setState(status);

            if(jsonAllQA.has("name")) {
                qaNational.setName(jsonAllQA.getString("name"));
            }

            if(jsonAllQA.has("user_name")) {
                qaNational.setName(jsonAllQA.getString("user_name"));
            }

            if(jsonAllQA.has("my_like")) {
                qaNational.setMy_like(jsonAllQA.getInt("my_like"));
            }

            if(jsonAllQA.has("likes")) {
                qaNational.setLikes(jsonAllQA.getInt("likes"));
            }

            qaNativeDAOImplem.insert(qaNational, eventDatabase);
        }
    }


    /**
     * Runs on the UI thread from addQuestion's reply. It stores the newly added question as a
     * regular row, keeping the server's state, and refreshes the lists itself when error is 0.
     */
    private void parseJSONgetAddSingleQA(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        final String error_msg = json.getString("error_name");

        if (error==0){
            JSONObject jsonAllQA = json.getJSONObject("result");
            QANative qaNational = new QANative();

            int id = jsonAllQA.getInt("id");
            String question = jsonAllQA.getString("question");
            int user = jsonAllQA.getInt("user");
            int play = jsonAllQA.getInt("play");
            int anonymous = jsonAllQA.getInt("anonymous");
            qaNational.setId(id);
            qaNational.setQuestion(question);
            qaNational.setUser(user);
            qaNational.setPlay(play);
            qaNational.setScreen(PreferencesNorralix.getSalaId(getContext()));
            qaNational.setAnonymous(anonymous);

            if(jsonAllQA.has("state")) {
                qaNational.setState(jsonAllQA.getInt("state"));
            }

            if(jsonAllQA.has("name")) {
                qaNational.setName(jsonAllQA.getString("name"));
            }

            if(jsonAllQA.has("user_name")) {
                qaNational.setName(jsonAllQA.getString("user_name"));
            }

            if(jsonAllQA.has("my_like")) {
                qaNational.setMy_like(jsonAllQA.getInt("my_like"));
            }

            if(jsonAllQA.has("likes")) {
                qaNational.setLikes(jsonAllQA.getInt("likes"));
            }

            qaNativeDAOImplem.insert(qaNational, eventDatabase);

            updateData();
        }
    }

}
