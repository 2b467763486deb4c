/*
 * Shows one agenda session on screen. The screen has an embedded video player, which is an iframe
 * string loaded into a WebView. Below it sit pager tabs for info, board, Q&A and polls, and
 * reaction bubbles float up over the player. onCreateView builds the player and tabs from the
 * session and room passed through newInstance. It then hides everything behind an empty page when
 * the session id is 0, or when a limited or priced session is not in the user's list, and finally
 * registers socket listeners. In room views, a socket event carrying session, live flag and room
 * id drives updateLive. updateLive swaps agendaSelected, then rebuilds the player with
 * updateStream and the tabs with updateViewPager. Badge counters and tab indexes are fields shared
 * by these methods and by setupTabLayout, which redraws the tab headers.
 */
package com.norralix.brand2019.agendaStream;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.tabs.TabLayout;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaDAOImplem;
import com.norralix.brand2019.agenda.AgendaInteractiveMap;
import com.norralix.brand2019.agendaRooms.AgendaRoom;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.BoardsDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.model.Board;
import com.norralix.brand2019.polls.MapNativePollsFragment;
import com.norralix.brand2019.polls.PollSession;
import com.norralix.brand2019.qas.NativeQAItemFragment;
import com.norralix.brand2019.qas.QANative;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.norralix.brand2019.sqlite.SocketInstance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Implements the board fragment's reaction listener, so a reaction the user sends from the board
 * tab is animated here at once, the same way reactions arriving over the socket are.
 */
public class AgendaDetailStreamFragment extends Fragment implements AgendaBoardFragment.onReactionSentListener {

    /**
     * Replaced with a fresh adapter on every updateViewPager call. setupTabLayout always reads
     * whichever adapter is current, so it must run after the pager has been given that adapter.
     */
    private ViewPagerAdapter adapter;

    /**
     * DAO objects built once per view. Every select call also needs eventDatabase passed in.
     */
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AgendaDAOImplem agendaDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;

    /**
     * Hosts the iframe player. It is shown and hidden together with reactions and
     * constraintLayout, so the three views always share one visibility state.
     */
    private WebView streaming_youtube;
    private ConstraintLayout constraintLayout;
    /**
     * Kept from onPrepareOptionsMenu so parseChangeFav can flip the bookmark icons. It stays null
     * until the options menu has been prepared once.
     */
    private Menu menu;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private EmptyPage emptyPage;

    private AgendaRoom agendaRoom;
    private Agenda agendaSelected;

    private RelativeLayout reactions;

    /**
     * Unread counters per tab. A tab header shows its red badge only when its counter is above 0
     * and its index equals the header position.
     */
    int badge_chat = 0;
    int badge_qa = 0;
    int badge_poll = 0;

    /**
     * Tab positions of the board, Q&A and poll pages. The value -1 means the page is absent; it
     * can never equal a real tab position, so the selection and badge checks skip it.
     */
    int index_chat = -1;
    int index_qa = -1;
    int index_poll = -1;

    /**
     * Last stream URL or video id loaded into the player. updateStream compares against it to
     * avoid reloading a player whose content is unchanged.
     */
    private String curr_url = "";
    private String curr_platform = "";

    /**
     * Read by the keyboard layout listener to decide whether the player may be hidden or restored.
     * Both are recomputed whenever the view or the live session changes.
     */
    private boolean stream_exists = false;
    private boolean chat_exists = false;

    /**
     * Packs both objects as serializable arguments. onCreate reads them back under the same two
     * keys, so the keys must match.
     */
    public static AgendaDetailStreamFragment newInstance(Agenda agenda, AgendaRoom agendaRoom) {
        AgendaDetailStreamFragment fragment = new AgendaDetailStreamFragment();
        Bundle args = new Bundle();
        args.putSerializable("agenda", agenda);
        args.putSerializable("agenda_room", agendaRoom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate rather than onCreateView, so both fields are set before any view or
            // socket code dereferences them.
            agendaSelected = (Agenda) getArguments().getSerializable("agenda");
            agendaRoom = (AgendaRoom) getArguments().getSerializable("agenda_room");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts type "0" when the screen becomes visible and "1" when it is paused, so the server
        // sees one open and one close for each visit.
        addInteraccion("0");
    }

    @Override
    public void onPause() {
        super.onPause();
        addInteraccion("1");
    }

    /**
     * Fire-and-forget POST: both listeners are empty, so success and failure are ignored.
     * getParams runs when Volley builds the request body, so it reads agendaSelected and the
     * stored token at that moment, not at call time.
     */
    public void addInteraccion(final String type) {

        // Only standalone sessions, whose room id is 0, are reported; room views return without
        // sending anything.
        if (agendaRoom.getId_room()!=0) return;

        StringRequest sr = new StringRequest(Request.Method.POST, "https://events.example/api/access.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","io_access_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token",PreferencesNorralix.getToken(getActivity()));
                params.put("type",type);
                params.put("device","android");
                params.put("os","android");
                params.put("page","5");
                params.put("content",String.valueOf(agendaSelected.getId())); //Agenda_id
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_agenda_detail_stream, container, false);

        // Applies the stored app language when one is saved, so the getString calls later in this
        // method resolve in that language.
        if (!PreferencesNorralix.getAppLang(getActivity()).equals("")) PreferencesApp.setLocale(getActivity(), PreferencesNorralix.getAppLang(getActivity()));

        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        // Draws a 2-pixel stroke in the event color on the profile box background drawable.
        drawable.setStroke(2, PreferencesNorralix.getColor(getActivity()));

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();

        // Reset on each view creation. A recreated view must not keep a previous stream or board
        // state, which the keyboard listener reads.
        stream_exists = false;
        chat_exists = false;

        reactions = (RelativeLayout) rootView.findViewById(R.id.detail_agenda_streaming_reactions);
        emptyPage = (EmptyPage) rootView.findViewById(R.id.empty_rooms);
        streaming_youtube = (WebView) rootView.findViewById(R.id.detail_agenda_streaming_youtube);
        constraintLayout = (ConstraintLayout) rootView.findViewById(R.id.detail_agenda_streaming_layout);


        viewPager = (ViewPager) rootView.findViewById(R.id.agenda_detail_view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.agenda_detail_tabs);
        adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity());
        // Counts only the board, Q&A and poll pages; the Info page is not included. When tabs is
        // still 0 at the end, the tab strip is hidden.
        int tabs = 0;

        // Info is added only for a real session, and always first, so it sits at position 0.
        if (agendaSelected.getId()!=0) {
            adapter.addFragment(AgendaInfoFragment.newInstance(agendaSelected), "Info");
        }

        // Clears the registered Q&A session first. The Q&A block below registers its own id only
        // when that page exists.
        PreferencesNorralix.registerSala(0, "", getActivity());
        // The board page needs the channel switched on, a non-zero channel id and a board found in
        // the local database, where a found board has an id other than 0.
        if (agendaSelected.getChannel_activated()==1 && agendaSelected.getChannel()!=0) {
            final Board b = boardsDAOImplem.selectBoard(eventDatabase, agendaSelected.getChannel());
            if (b.getId()!=0) {
                chat_exists = true;
                adapter.addFragment(AgendaBoardFragment.newInstance(b, agendaRoom.getId_room(), agendaSelected.getId()), getResources().getString(R.string.detail_agenda_board));
                // Position 1 is the slot right after the Info page. The keyboard listener also
                // checks this same literal 1.
                index_chat = 1;
                tabs++;
            }
        }

        if (agendaSelected.getQa_activated()==1 && agendaSelected.getQa_session()!=0) {

            PreferencesNorralix.registerSala(agendaSelected.getQa_session(), "", getActivity());

            final ArrayList<QANative> myQa = new ArrayList<QANative>();
            adapter.addFragment(NativeQAItemFragment.newInstance(myQa, 2), getResources().getString(R.string.detail_agenda_questions));
            tabs++;
            // Taken after the increment, so it matches the page position because Info occupies 0.
            // For example, Info, board and Q&A give tabs 2 and index_qa 2, while Info and Q&A
            // alone give 1.
            index_qa = tabs;

        }

        if (agendaSelected.getPoll_activated()==1 && agendaSelected.getPoll_session()!=0) {

            PollSession pollSession = new PollSession();
            pollSession.setId(agendaSelected.getPoll_session());

            adapter.addFragment(MapNativePollsFragment.newInstance(pollSession, true), getResources().getString(R.string.detail_agenda_polls));
            tabs++;
            index_poll = tabs;

        }

        // With no extra pages, only the tab strip is hidden. The pager still shows the Info page
        // on its own.
        if (tabs==0) {
            tabLayout.setVisibility(View.GONE);
        }

        // setupWithViewPager creates one tab per adapter page, named by getPageTitle.
        // setupTabLayout must come afterwards, because it replaces the headers of those tabs.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayout();

        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));

        // Selecting a tab clears only that tab's badge and redraws every header. It also closes
        // the soft keyboard, so typing on the board does not carry over to another page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // An absent page keeps index -1 and never matches a real position, so only
                // existing pages clear their counters.
                if (tab.getPosition()==index_chat) {
                    badge_chat = 0;
                    setupTabLayout();
                }

                if (tab.getPosition()==index_qa) {
                    badge_qa = 0;
                    setupTabLayout();
                }

                if (tab.getPosition()==index_poll) {
                    badge_poll = 0;
                    setupTabLayout();
                }

                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(tabLayout.getApplicationWindowToken(), 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        // Clears the cache and blanks the page before any new iframe is loaded into the reused
        // WebView.
        streaming_youtube.clearCache(true);
        streaming_youtube.loadUrl("about:blank");
        streaming_youtube.reload();

        // The custom chrome client lets the embedded player switch to fullscreen over the whole
        // window.
        streaming_youtube.setWebChromeClient(new AgendaDetailStreamFragment.ChromeClient());
        WebSettings settings = streaming_youtube.getSettings();
        // JavaScript and DOM storage are enabled so the embedded video players inside the iframe
        // can run.
        settings.setJavaScriptEnabled(true);


        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(true);

        // The room's content is the fallback. A session with streaming switched on and non-empty
        // content overrides it. The platform is only taken from the session, so room content
        // always uses the default branch and must be a full URL.
        curr_url = "";
        curr_platform = "";
        if (agendaRoom.getId_room()!=0) {
            curr_url = agendaRoom.getStreaming_content();
        }

        if (agendaSelected.getStreaming_activated()==1 && !agendaSelected.getStreaming_content().equals("")) {
            curr_url = agendaSelected.getStreaming_content();
            curr_platform = agendaSelected.getStreaming_platform();
        }

        // An empty URL means there is no player: the player, reactions and their container are all
        // hidden.
        if (!curr_url.equals("")) {

            stream_exists = true;

            reactions.setVisibility(View.VISIBLE);
            streaming_youtube.setVisibility(View.VISIBLE);
            constraintLayout.setVisibility(View.VISIBLE);

            String html = "";

            // For "vimeo" and "youtube", curr_url is a video id appended to that site's embed
            // path. For example, youtube with "abc" gives src ending in /embed/abc. Any other
            // platform value uses curr_url as the full source URL. htmlEncode escapes quotes so
            // the value stays inside the src attribute.
            switch (curr_platform) {
                case "vimeo":
                    html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/"+TextUtils.htmlEncode(curr_url)+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    // A null base URL loads the HTML string inline. The iframe then fetches the
                    // player itself.
                    streaming_youtube.loadDataWithBaseURL(null, html, "text/html",  "utf-8", null);
                    break;
                case "youtube":
                    html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/"+TextUtils.htmlEncode(curr_url)+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    streaming_youtube.loadDataWithBaseURL(null, html, "text/html",  "utf-8", null);
                    break;
                default:
                    html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\""+TextUtils.htmlEncode(curr_url)+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    streaming_youtube.loadDataWithBaseURL(null, html, "text/html",  "utf-8", null);
                    break;
            }
        } else {
            reactions.setVisibility(View.GONE);
            streaming_youtube.setVisibility(View.GONE);
            constraintLayout.setVisibility(View.GONE);
        }

        // Normalizes the stored color to bare hex digits. "ff0000" becomes "#ff0000" and then
        // "ff0000", and "#ff0000" also ends up as "ff0000". This lets the next lines prefix either
        // "#" or "#80".
        String color = PreferencesNorralix.getColorString(getActivity());
        if (!color.contains("#")) color = "#"+color;
        color = color.replace("#","");

        // Overrides the event-colored background set above with white. The event color moves to
        // the indicator and the text instead.
        tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        tabLayout.setSelectedTabIndicatorColor(PreferencesNorralix.getColor(getActivity()));
        // "#80" adds half alpha, so unselected tab text is the event color at 50% opacity and
        // selected text is fully opaque. For example, "ff0000" gives "#80ff0000" and "#ff0000".
        tabLayout.setTabTextColors(Color.parseColor("#80"+color), Color.parseColor("#"+color));

        final RelativeLayout activityRootView = (RelativeLayout) rootView.findViewById(R.id.rootAgendaDetailStreaming);

        // Detects the soft keyboard by height: heightDiff is the root height minus the visible
        // frame height. For example, a root of 2000 px with 1200 px visible gives 800, which is
        // over 500, so the keyboard counts as shown.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                activityRootView.getWindowVisibleDisplayFrame(r);

                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

                if (heightDiff > 500) { //Abierto
                    // While typing on the board tab, the player and reactions are hidden to leave
                    // room for the input. Once the keyboard closes, they are restored, but only if
                    // a stream exists.
                    if (chat_exists && tabLayout.getSelectedTabPosition()==1) {
                        if (stream_exists && streaming_youtube.getVisibility()==View.VISIBLE) {
                            reactions.setVisibility(View.GONE);
                            streaming_youtube.setVisibility(View.GONE);
                        }
                    }

                } else { //Cerrado
                    if (stream_exists && streaming_youtube.getVisibility()==View.GONE) {
                        reactions.setVisibility(View.VISIBLE);
                        streaming_youtube.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Runs after the player setup and overrides it. A session id of 0 clears the stream and
        // shows only the empty page with the empty-rooms text.
        if (agendaSelected.getId()==0) {
            curr_url = "";
            stream_exists = false;

            reactions.setVisibility(View.GONE);
            streaming_youtube.setVisibility(View.GONE);
            constraintLayout.setVisibility(View.GONE);

            emptyPage.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

            String texto = getActivity().getResources().getString(R.string.empty_rooms);
            emptyPage.setTextView1(texto);
        } else {
            // Limited or priced sessions need getMy to be 1; otherwise the no-access text replaces
            // the whole screen.
            if (agendaSelected.getLimited()==1 || agendaSelected.getPrice()>0) {
                if (agendaSelected.getMy(getActivity())==0) {
                    curr_url = "";
                    stream_exists = false;

                    reactions.setVisibility(View.GONE);
                    streaming_youtube.setVisibility(View.GONE);
                    constraintLayout.setVisibility(View.GONE);

                    emptyPage.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);

                    String texto = getActivity().getResources().getString(R.string.agenda_no_access);
                    emptyPage.setTextView1(texto);
                }
            }
        }

        // Listeners are registered last, after every view they touch has been looked up and
        // configured.
        initSocket();
        initSocketBadges();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes this fragment's socket listeners. The socket is a shared instance, so listeners
        // left on it would keep calling into this fragment.
        disconnectSocket();
        disconnectSocketBadges();
    }

    /**
     * Clears counters and indexes before a session change. updateViewPager assigns the indexes
     * again for the new pages.
     */
    public void resetBadges () {
        badge_chat = 0;
        badge_qa = 0;
        badge_poll = 0;

        index_chat = -1;
        index_qa = -1;
        index_poll = -1;
    }

    /**
     * Every event name is built from the event id and one id of agendaSelected: session, channel,
     * Q&A session or poll session. Calling off before each on keeps repeated calls from stacking
     * handlers on the same name.
     */
    public void initSocketBadges () {

        final Socket socket = SocketInstance.getInstance();
        if (socket==null) return;

        String event_name = "room_reaction_received_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getId();
        socket.off(event_name);
        socket.on(event_name, new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // Socket callbacks arrive off the main thread, so any view work is posted to the
                // UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The fragment may have been detached between the socket emit and this
                        // runnable running.
                        if (!isAdded() || getActivity()==null) return;

                        // The payload is read as JSON. Only a "type" key triggers a bubble, and
                        // addReaction ignores type names it does not know. Malformed JSON is
                        // logged and dropped.
                        String json = String.valueOf(args[0]);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.has("type")) {
                                addReaction(jsonObject.getString("type"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        event_name = "stage_board_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getChannel();
        socket.off(event_name);
        socket.on(event_name, new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        event_name = "stage_qa_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getQa_session();
        socket.off(event_name);
        socket.on(event_name, new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        event_name = "stage_poll_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getPoll_session();
        socket.off(event_name);
        socket.on(event_name, new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

    }

    /**
     * Must build the same names as initSocketBadges from the same agendaSelected ids. That is why
     * updateLive calls it before agendaSelected is replaced.
     */
    public void disconnectSocketBadges() {
        final Socket socket = SocketInstance.getInstance();
        if (socket==null) return;

        String event_name = "room_reaction_received_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getId();
        socket.off(event_name);

        event_name = "stage_board_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getChannel();
        socket.off(event_name);

        event_name = "stage_qa_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getQa_session();
        socket.off(event_name);

        event_name = "stage_poll_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getPoll_session();
        socket.off(event_name);
    }

    /**
     * Mirrors initSocket: it returns early for non-room views, which never registered the live
     * event.
     */
    public void disconnectSocket() {
        if (agendaRoom.getId_room()==0) return;
        final Socket socket = SocketInstance.getInstance();
        if (socket==null) return;

        String event_name = "session_live_received_"+PreferencesNorralix.getIdEvent(getActivity());
        socket.off(event_name);
    }

    /**
     * Room views only. The payload must have integer "session", "live" and "room_id" keys; if any
     * is missing, getInt throws and the event is logged and ignored. The session is then looked up
     * in the local database and passed to updateLive.
     */
    public void initSocket () {

        if (agendaRoom.getId_room()==0) return;

        final Socket socket = SocketInstance.getInstance();
        if (socket==null) return;

        String event_name = "session_live_received_"+PreferencesNorralix.getIdEvent(getActivity());
        socket.off(event_name);
        socket.on(event_name, new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!isAdded() || getActivity()==null) return;

                        String json = String.valueOf(args[0]);

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int session = jsonObject.getInt("session");
                            int live = jsonObject.getInt("live");
                            int room_id = jsonObject.getInt("room_id");

                            // Live events are shared by all rooms of the event, so those for other
                            // rooms are dropped here.
                            if (room_id!=agendaRoom.getId_room()) return;

                            Agenda agenda = agendaDAOImplem.selectAgenda(eventDatabase, session);
                            updateLive(live, room_id, agenda);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void reactionSent(String reaction) {
        // Shows the user's own reaction locally without waiting for the socket echo.
        addReaction(reaction);
    }

    /**
     * Floats one bubble up the reactions layer. It fades in over 200 ms and rises for 2000 ms,
     * fades out from 1500 ms over 500 ms, and is removed at 2000 ms, so the timings line up. An
     * unknown reaction name returns before any view is added.
     */
    void addReaction (String reaction) {
        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        Random random = new Random();
        // Right margin from 0 to 179 px, so successive bubbles spread sideways instead of stacking
        // on one column.
        int margen = random.nextInt(180);

        lparam.rightMargin = margen;

        LayoutInflater li = LayoutInflater.from(getActivity());
        // Inflated with the reactions layer as parent but not attached, so the layout params
        // resolve. The view is attached later, only once the type is known.
        View reactionLayout = li.inflate(R.layout.reaction_layout, reactions, false);
        reactionLayout.setLayoutParams(lparam);

        // The random id ranges over 0 to 9999.
        int id = new Random().nextInt(10000);
        reactionLayout.setId(id);

        final View layout = reactionLayout;

        ImageView image = (ImageView) layout.findViewById(R.id.reaction_image);
        LinearLayout back = (LinearLayout) layout.findViewById(R.id.reaction_background);

        GradientDrawable backdrawable = new GradientDrawable();
        backdrawable.setCornerRadius(200);

        switch (reaction) {
            case "heart":
                image.setImageResource(R.drawable.ic_reaction_heart);
                backdrawable.setColor(Color.parseColor("#ee5253"));
                break;
            case "thumbs":
                image.setImageResource(R.drawable.ic_reaction_thumbs);
                backdrawable.setColor(Color.parseColor("#2d86dd"));
                break;
            case "hands":
                image.setImageResource(R.drawable.ic_reaction_hands);
                backdrawable.setColor(Color.parseColor("#41c36e"));
                break;
            case "smile":
                image.setImageResource(R.drawable.ic_reaction_smile);
                backdrawable.setColor(Color.parseColor("#feca57"));
                break;
            case "lightbulb":
                image.setImageResource(R.drawable.ic_reaction_light);
                backdrawable.setColor(Color.parseColor("#deb8dc"));
                break;
            // Unknown reaction types leave without inflating anything into the layer, since
            // addView has not run yet.
            default:
                return;
        }

        back.setBackground(backdrawable);

        // Starts invisible and is then faded to full opacity below, so the bubble does not pop in.
        layout.setAlpha(0);
        reactions.addView(layout);

        float dp74 = convertDpToPx(getActivity(), 74);

        // Moves up by the layer height minus 74 dp, so the bubble stops 74 dp below the top. For
        // example, an 800 px layer at density 2 gives -800 + 148 = -652 px.
        Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -reactions.getHeight()+dp74);
        animation.setDuration(2000);
        // fillAfter keeps the bubble at its final raised position until the removal runnable runs.
        animation.setFillAfter(true);
        layout.startAnimation(animation);

        layout.animate().alpha(1.0f).setDuration(200);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Skips the fade if the fragment has been detached within the 1.5 seconds.
                if (!isAdded() || getActivity()==null) return;

                layout.animate()
                        .alpha(0)
                        .setDuration(500);
            }
        }, 1500);

        // Removes the bubble once the 2000 ms rise ends, so finished bubbles do not pile up in the
        // layer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.setVisibility(View.GONE);
                reactions.removeView(layout);
            }
        }, 2000);

    }

    /**
     * Pixels equal dp times screen density. For example, 74 dp at density 3.0 gives 222 px.
     */
    public float convertDpToPx(Context context, float dp){
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Order matters here: badges and badge listeners are cleared while agendaSelected still holds
     * the old ids, so the old event names are the ones removed. A session with id 0, or a gated
     * one the user lacks, shows the empty page. Live 0 also shows it; otherwise the new session is
     * adopted and the player and tabs are rebuilt.
     */
    void updateLive(int live, int room, Agenda agenda) {

        if (room!=agendaRoom.getId_room()) return;

        resetBadges();
        disconnectSocketBadges();

        // Uses the same access rule as onCreateView: id 0, or limited or priced without getMy
        // equal to 1.
        if (agenda.getId()==0 || ((agenda.getLimited()==1 || agenda.getPrice()>0) && agenda.getMy(getActivity())==0)) {
            curr_url = "";
            stream_exists = false;

            reactions.setVisibility(View.GONE);
            streaming_youtube.setVisibility(View.GONE);
            constraintLayout.setVisibility(View.GONE);

            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

            emptyPage.setVisibility(View.VISIBLE);
            emptyPage.setTextView1(getActivity().getResources().getString(R.string.agenda_no_access));
            // When live is 0, the empty-rooms text replaces the no-access text set just above.
            if (live==0) {
                emptyPage.setTextView1(getActivity().getResources().getString(R.string.empty_rooms));
            }
            return;
        }


        if (live==0) {
            curr_url = "";
            stream_exists = false;

            reactions.setVisibility(View.GONE);
            streaming_youtube.setVisibility(View.GONE);
            constraintLayout.setVisibility(View.GONE);

            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

            emptyPage.setVisibility(View.VISIBLE);
            emptyPage.setTextView1(getActivity().getResources().getString(R.string.empty_rooms));
        } else {
            emptyPage.setVisibility(View.GONE);

            // The only place agendaSelected changes after creation. From here on, the menu,
            // favorites and badge names all use the new session.
            agendaSelected = agenda;

            // Listens on the event names built from the new session's ids.
            initSocketBadges();

            updateStream();
            updateViewPager();
        }

    }

    /**
     * Chooses the URL the same way onCreateView does: room content by default, and session content
     * when streaming is on and non-empty. The platform only applies to session content. If the
     * chosen id or URL equals curr_url, the player is not reloaded and only stream_exists is
     * refreshed.
     */
    void updateStream () {

        stream_exists = false;

        String curr_url_live = agendaRoom.getStreaming_content();
        String html;

        if (!agendaSelected.getStreaming_content().equals("") && agendaSelected.getStreaming_activated()==1) {
            curr_url_live = agendaSelected.getStreaming_content();
            String curr_platform_live = agendaSelected.getStreaming_platform();

            switch (curr_platform_live) {
                case "vimeo":
                    html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/"+TextUtils.htmlEncode(curr_url_live)+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    break;
                case "youtube":
                    html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/"+TextUtils.htmlEncode(curr_url_live)+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    break;
                default:
                    html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\""+TextUtils.htmlEncode(curr_url_live)+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    break;
            }
        } else {
            html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\""+TextUtils.htmlEncode(curr_url_live)+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";

        }

        String newurl = curr_url_live;
        // Compares the raw id or URL, not the built HTML. The same YouTube id under a new session
        // keeps the current player running.
        if (newurl.equals(curr_url)) { stream_exists = !newurl.equals(""); return; }
        curr_url = newurl;

        if (newurl.equals("")) {
            reactions.setVisibility(View.GONE);
            streaming_youtube.setVisibility(View.GONE);
            constraintLayout.setVisibility(View.GONE);
        } else {
            reactions.setVisibility(View.VISIBLE);
            streaming_youtube.setVisibility(View.VISIBLE);
            constraintLayout.setVisibility(View.VISIBLE);

            streaming_youtube.loadDataWithBaseURL(null, html, "text/html",  "utf-8", null);
            stream_exists = true;
        }
    }

    /**
     * Rebuilds every page for the current agendaSelected. Here Info is counted and each index is
     * taken before its increment, so it equals the page position. For example, Info, board, Q&A
     * and poll give indexes 1, 2 and 3.
     */
    void updateViewPager () {

        chat_exists = false;

        adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity());
        int tabs = 0;

        // Clears the registered Q&A session; the Q&A block re-registers it only when that page
        // exists.
        PreferencesNorralix.registerSala(0, "", getActivity());

        if (agendaSelected.getId()!=0) {
            adapter.addFragment(AgendaInfoFragment.newInstance(agendaSelected), "Info");
            tabs++;
        }

        if (agendaSelected.getChannel_activated()==1 && agendaSelected.getChannel()!=0) {
            final Board b = boardsDAOImplem.selectBoard(eventDatabase, agendaSelected.getChannel());
            if (b.getId()!=0) {
                index_chat = tabs;
                chat_exists = true;
                adapter.addFragment(AgendaBoardFragment.newInstance(b, agendaRoom.getId_room(), agendaSelected.getId()), getResources().getString(R.string.detail_agenda_board));
                tabs++;
            }
        }

        if (agendaSelected.getQa_activated()==1 && agendaSelected.getQa_session()!=0) {
            index_qa = tabs;
            PreferencesNorralix.registerSala(agendaSelected.getQa_session(), "", getActivity());

            final ArrayList<QANative> myQa = new ArrayList<QANative>();

            adapter.addFragment(NativeQAItemFragment.newInstance(myQa, 2), getResources().getString(R.string.detail_agenda_questions));
            tabs++;
        }

        if (agendaSelected.getPoll_activated()==1 && agendaSelected.getPoll_session()!=0) {
            index_poll = tabs;

            PollSession pollSession = new PollSession();
            pollSession.setId(agendaSelected.getPoll_session());

            adapter.addFragment(MapNativePollsFragment.newInstance(pollSession, true), getResources().getString(R.string.detail_agenda_polls));
            tabs++;
        }


        // No pages hides both views. A single page shows the pager without a tab strip. Two or
        // more pages show both.
        if (tabs==0) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } else if (tabs==1) {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        setupTabLayout();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Both bookmark items act as one toggle: a session already in the list (getMy 1) is
        // removed with changeFav(0), and any other is added with changeFav(1). Session id 0 is
        // ignored.
        if (item.getItemId()== R.id.item_agenda_bookmark_activated) {
            if (agendaSelected.getId()==0) {
                return super.onOptionsItemSelected(item);
            }

            if (agendaSelected.getMy(getActivity())==1) {
                changeFav(0);
            } else {
                changeFav(1);
            }
        } else if (item.getItemId()==R.id.item_agenda_bookmark) {
            if (agendaSelected.getId()==0) {
                return super.onOptionsItemSelected(item);
            }

            if (agendaSelected.getMy(getActivity())==1) {
                changeFav(0);
            } else {
                changeFav(1);
            }
        } else if (item.getItemId()==R.id.item_agenda_location) {
            Intent mIntent = new Intent(getActivity(), AgendaInteractiveMap.class);
            mIntent.putExtra("imap", agendaSelected.getImap());
            startActivity(mIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Required so the host calls onPrepareOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Clears and re-inflates the menu on every prepare, then sets item visibility from the
        // current session.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_agenda_bookmark, menu);
        this.menu = menu;

        // Bookmarking is offered only when both slot and limited are 0. Exactly one of the two
        // bookmark items shows, chosen by the current favorite state.
        if (agendaSelected.getSlot()==0 && agendaSelected.getLimited()==0) {
            if (agendaSelected.getMy(getActivity())==1) {
                menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(true);
            } else {
                menu.findItem(R.id.item_agenda_bookmark).setVisible(true);
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
            }
        } else {
            menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
            menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
        }

        if (agendaSelected.getImap()==0) {
            menu.findItem(R.id.item_agenda_location).setVisible(false);
        } else {
            menu.findItem(R.id.item_agenda_location).setVisible(true);
        }

        // Room views hide all three items, whatever the checks above decided.
        if (agendaRoom.getId_room()!=0) {
            menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
            menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
            menu.findItem(R.id.item_agenda_location).setVisible(false);
        }

    }

    /**
     * POSTs set=fav for this session. Network errors, and responses that fail to parse, show the
     * no-internet toast.
     */
    public void changeFav(final int fav) {

        StringRequest sr = new StringRequest(Request.Method.POST, "https://events.example/api/favorites.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseChangeFav(response, fav);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","set");
                params.put("os","android");
                params.put("token",PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("type","session");
                params.put("set", String.valueOf(fav));
                params.put("content",String.valueOf(agendaSelected.getId()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);

    }

    /**
     * Expects an "error" object with "code" and "message". Code 0 flips the bookmark icons and
     * updates the locally stored favorites; any other code shows the server message. A missing
     * "error" object throws JSONException, which the caller turns into a toast.
     */
    public void parseChangeFav(final String json, final int fav) throws JSONException, IOException{
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.getJSONObject("error").getInt("code");
        String message = jsonObject.getJSONObject("error").getString("message");

        if (code==0) {
            if (fav==0) {
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
                menu.findItem(R.id.item_agenda_bookmark).setVisible(true);
                PreferencesFavs.deleteFavoriteSession(getActivity(), agendaSelected.getId());
            } else {
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(true);
                menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
                PreferencesFavs.addFavoriteSession(getActivity(), agendaSelected.getId());
            }
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pages and titles are kept in two lists aligned by index. The order of addFragment calls is
     * the tab order.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        Context context;
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(final FragmentManager manager, final Context context) {
            super(manager);
            this.context = context;
            mFragmentList.clear();
            mFragmentTitleList.clear();
            if (manager.getFragments() != null) {
                manager.getFragments().clear();
            }
        }

        /**
         * Builds a custom header with the title in the event color and a round red badge. The
         * badge shows only when the position is one of the three indexes and that counter is above
         * 0.
         */
        public View getTabView(final int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.fragment_map_agenda_stage_tab, null);
            TextView tv = (TextView) v.findViewById(R.id.agenda_stage_tab);
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.agenda_stage_badge);

            tv.setText(mFragmentTitleList.get(position));
            tv.setTextColor(PreferencesNorralix.getColor(context));

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.RED);
            drawable.setCornerRadius(100);

            ll.setBackground(drawable);

            ll.setVisibility(View.GONE);

            if (index_chat==position && badge_chat>0) {
                ll.setVisibility(View.VISIBLE);
            }

            if (index_qa==position && badge_qa>0) {
                ll.setVisibility(View.VISIBLE);
            }

            if (index_poll==position && badge_poll>0) {
                ll.setVisibility(View.VISIBLE);
            }

            return v;
        }

        @Override
        public Fragment getItem(final int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together so getItem and getPageTitle stay aligned at every position.
         */
        void addFragment(final Fragment fragment, final String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return mFragmentTitleList.get(position);
        }

    }

    /**
     * Clears each custom view before setting a new one, so the header is replaced rather than
     * kept. The loop uses the tab count, which setupWithViewPager took from the current adapter.
     */
    public void setupTabLayout() {
        /*Define each tab header*/
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(null);
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
    }

    /**
     * Fullscreen video support. The player's view is laid over the window's decor view, and the
     * previous orientation and UI visibility are saved so they can be restored on hide.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {
        }

        public Bitmap getDefaultVideoPoster()
        {
            // No poster is given while nothing is fullscreen; otherwise a poster bitmap is decoded
            // from a resource id.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        /**
         * Undoes onShowCustomView: it removes the overlay, restores UI visibility and orientation,
         * and only then tells the WebView that the custom view is gone.
         */
        public void onHideCustomView()
        {
            ((FrameLayout)getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback)
        {
            // A second show request while one is already fullscreen closes the current one instead
            // of stacking another overlay.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

}
