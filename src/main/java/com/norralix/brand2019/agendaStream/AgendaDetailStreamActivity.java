/*
 * Shows one agenda session received in the launching intent, with a web player for a live stream
 * at the top and a tabbed pager below holding an info page and optional board, questions and polls
 * pages. onCreate builds the pager, records which tab position holds each optional feature, sets
 * up the WebView and loads an iframe for the chosen platform, and subscribes socket events keyed
 * by the event id and the session ids; onDestroy unsubscribes the same keys. onResume and onPause
 * post access records to a server, and the toolbar bookmark items post favorite changes whose
 * replies update both the menu and the locally stored favorites. The badge counters and tab
 * indices are shared between the tab listener and setupTabLayout, which rebuilds every tab's
 * custom view from them.
 */
package com.norralix.brand2019.agendaStream;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.tabs.TabLayout;
import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaDAOImplem;
import com.norralix.brand2019.agenda.AgendaInteractiveMap;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requires an Agenda extra under the key "agenda" in the launching intent; onCreate, the menu code
 * and both request builders read it without a null check.
 */
public class AgendaDetailStreamActivity  extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;

    /**
     * Player WebView used for all three streaming platforms, not only the one its name mentions.
     */
    private MediaWebView streaming_youtube;
    /**
     * Set in onCreateOptionsMenu; parseChangeFav needs it set before a favorite reply arrives.
     */
    private Menu menu;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AgendaDAOImplem agendaDAOImplem;
    private Agenda agendaSelected;

    //Board
    private BoardsDAOImplem boardsDAOImplem;

    //ChatBadges
    int badge_chat = 0;
    /**
     * A count above zero shows the red dot on that feature's tab; selecting the tab resets the
     * count to zero.
     */
    int badge_qa = 0;
    int badge_poll = 0;

    /**
     * Tab position of each optional feature, or -1 when the feature has no tab, so it can never
     * match a real position.
     */
    int index_chat = -1;
    int index_qa = -1;
    int index_poll = -1;

    /**
     * True only when an iframe was actually loaded; the keyboard listener hides or restores the
     * player only when this is set.
     */
    private boolean stream_exists = false;
    /**
     * True when a board tab was added; while the keyboard is open, the player is hidden only if
     * this is set and tab 1 is selected.
     */
    private boolean chat_exists = false;

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Agenda_access", "onResume: add access");
        // Type "0" is posted every time the screen comes to the foreground, and onPause posts "1",
        // so the server receives them as pairs.
        addInteraccion("0");
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d("Agenda_access", "onPause: remove access");
        addInteraccion("1");
    }

    /**
     * Posts one access record without waiting for a result: the response is only logged and errors
     * are ignored. Volley calls getParams when it sends the request, so agendaSelected and the
     * stored token are read at send time, not when the request is queued.
     */
    public void addInteraccion(final String tipo) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/access.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("iooooooooooooo", "onResponse: "+response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "io_access_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("type", tipo);
                params.put("device", "android");
                params.put("os", "android");
                params.put("page", "5");
                // The session id is sent as content, together with the fixed page value above.
                params.put("content", String.valueOf(agendaSelected.getId()));
                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agenda_detail_stream);


        // A stored language is applied only when it is non-empty; otherwise the system locale
        // stays.
        if(!PreferencesNorralix.getAppLang(this).equals("")){
            PreferencesApp.setLocale(this,PreferencesNorralix.getAppLang(this));
        }

        Drawable myDrawable = getResources().getDrawable(R.drawable.background_profile_box);
        // The cast requires the resource to be a shape drawable, or it throws ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) myDrawable;
        // The drawable is not mutated first, so the stroke change goes through state shared with
        // other drawables loaded from the same resource.
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(this));


        //Actionbar
        if (getSupportActionBar() != null) {
           // Zero elevation removes the shadow between the action bar and the tab strip below it.
           getSupportActionBar().setElevation(0.0f);
           getSupportActionBar()
                   .setBackgroundDrawable(
                           new ColorDrawable(
                                   PreferencesNorralix.getColor(this)
                           )
                   );
       }

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Data
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();

        stream_exists = false;
        chat_exists = false;


        setTitle("");
        // A missing extra leaves this null, and the first dereference a few lines below then
        // throws.
        agendaSelected = (Agenda)getIntent().getSerializableExtra("agenda");

        streaming_youtube = findViewById(R.id.detail_agenda_streaming_youtube);


        viewPager = findViewById(R.id.agenda_detail_view_pager);
        tabLayout = findViewById(R.id.agenda_detail_tabs);


        adapter = new ViewPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        // Info is always added first, so it always sits at position 0.
        adapter.addFragment(AgendaInfoFragment.newInstance(agendaSelected), "Info");

        // Clears the registered room to 0 with an empty name; the QA block below overwrites it
        // when a QA session exists.
        PreferencesNorralix.registerSala(0,"",getApplicationContext());

        // Counts the optional tabs added after Info, so after each add it equals the position of
        // the newest tab.
        int index = 0;

        //Board
        if(agendaSelected.getChannel_activated()==1 && agendaSelected.getChannel() != 0){
            Board mBoard = boardsDAOImplem.selectBoard(eventDatabase,agendaSelected.getChannel());
            // An id of 0 means no matching board is stored; the result itself is used without a
            // null check.
            if(mBoard.getId() != 0){
                chat_exists = true;
                adapter.addFragment(AgendaBoardFragment.newInstance(mBoard,0, agendaSelected.getId()), getResources().getString(R.string.detail_agenda_board));

                // The board is always the first optional tab, so its position is fixed at 1.
                index_chat = 1;
                index++;
            }

        }

        //Qa
        if(agendaSelected.getQa_activated() == 1 && agendaSelected.getQa_session() != 0){
            // Replaces the empty room set above with this session's QA id.
            PreferencesNorralix.registerSala(agendaSelected.getQa_session(),"",getApplicationContext());
            ArrayList<QANative> qas = new ArrayList<>();




            // The questions fragment starts with an empty list.
            adapter.addFragment(NativeQAItemFragment.newInstance(qas, 2), getResources().getString(R.string.detail_agenda_questions));

            index++;
            // The counter is increased before it is assigned, so the position equals the number of
            // tabs before this one: position 2 with a board, 1 without.
            index_qa = index;
        }

        //Poll
        if(agendaSelected.getPoll_activated() == 1 && agendaSelected.getPoll_session() != 0){
           // The poll page receives a session object that carries only its id.
           PollSession session = new PollSession();
           session.setId(agendaSelected.getPoll_session());

           adapter.addFragment(MapNativePollsFragment.newInstance(session, true),
                   getResources().getString(R.string.detail_agenda_polls));

           index++;
           // Example: with board and questions present, polls sit at position 3; with polls alone,
           // at position 1.
           index_poll = index;

        }


        // When only Info exists, the tab strip is hidden, but the pager still shows the Info page.
        if(index == 0){
            tabLayout.setVisibility(View.GONE);
        }

        viewPager.setAdapter(adapter);
        // Creates one tab per page from getPageTitle; this must run before setupTabLayout, which
        // replaces the views of those tabs.
        tabLayout.setupWithViewPager(viewPager);


        setupTabLayout();

        // Overridden later by the white background set in the color block further down.
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(this));

        // Selecting a feature's tab clears its badge and rebuilds every tab view; any tab switch
        // also hides the soft keyboard.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Indices of -1 for absent features never match a tab position, so their badges
                // stay untouched.
                if(tab.getPosition() == index_chat){
                    badge_chat = 0;
                    setupTabLayout();
                }

                if(tab.getPosition() == index_qa){
                    badge_qa = 0;
                    setupTabLayout();
                }

                if(tab.getPosition() == index_poll){
                    badge_poll = 0;
                    setupTabLayout();
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the window token of the tab strip to close any keyboard left open by the
                // board or questions page.
                imm.hideSoftInputFromWindow(tabLayout.getApplicationWindowToken(), 0);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        streaming_youtube.clearCache(true);
        // Clears the cache and the old page before the player content is loaded further down.
        streaming_youtube.loadUrl("about:blank");
        streaming_youtube.reload();

        streaming_youtube.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("http:") ||
                        url.startsWith("https:"))
                {
                    // Returning false lets the WebView load http and https pages itself.
                    return false;
                }

                // Otherwise allow the OS to handle it
                else if (url.startsWith("intent://")) {
                    try {
                        final WebView webView = view;
                        Context context = view.getContext();
                        // Parses the intent URI; a parsing or launch failure lands in the catch,
                        // which returns false.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector means the intent resolves only
                            // through intent filters, never through a component named in the URI.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // The result is null when no installed activity handles the intent.
                            ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            // An intent whose own scheme is web loads its browser_fallback_url
                            // inside the player instead of launching anything.
                            if(intent != null && ("https".equals(intent.getScheme()) || "http".equals(intent.getScheme()))) {
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                webView.loadUrl(fallbackUrl);
                                return true;
                            }
                            // Launches the matching app if one resolves; otherwise the fallback
                            // URL opens through the system.
                            if (info != null)
                                context.startActivity(intent);
                            else {
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                                context.startActivity(browserIntent);
                            }
                            return true;
                        }

                    } catch (Exception e) {
                        return false;
                    }
                }
                else {
                    //Open links in new browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);

                    return true;
                }

                // Reached only when parseUri returns null.
                return false;
            }
        });
        WebSettings webSettings = streaming_youtube.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);



        // The player shows only when streaming is 1, the platform is youtube, vimeo or custom, and
        // the content is non-empty; every other case hides it and leaves stream_exists false, so
        // the keyboard listener never brings it back.
        if(agendaSelected.getStreaming_activated()==1) {
            if(agendaSelected.getStreaming_platform().equals("youtube")) {
                if(!agendaSelected.getStreaming_content().equals("")){
                    // For YouTube the content is appended to the embed path as the video id, so
                    // content "abc" ends the src with /embed/abc.
                    String video = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/"+agendaSelected.getStreaming_content()+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    // With a null base URL the HTML is loaded as data with no page origin of its
                    // own.
                    streaming_youtube.loadDataWithBaseURL(null, video, "text/html", "utf-8",null);
                    stream_exists = true;
                }
                else streaming_youtube.setVisibility(View.GONE);
            }
            else if(agendaSelected.getStreaming_platform().equals("vimeo")) {

                if(!agendaSelected.getStreaming_content().equals("")){
                    // For Vimeo the content is used as the video id in the player path.
                    String video = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/"+agendaSelected.getStreaming_content()+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    streaming_youtube.loadDataWithBaseURL(null, video, "text/html", "utf-8",null);
                    stream_exists = true;
                }
                else streaming_youtube.setVisibility(View.GONE);
            }
            else if(agendaSelected.getStreaming_platform().equals("custom")) {

                if(!agendaSelected.getStreaming_content().equals("")){
                    // For custom, the content is used whole as the iframe src, so it must be a
                    // complete URL.
                    String video = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\""+agendaSelected.getStreaming_content()+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    streaming_youtube.loadDataWithBaseURL(null, video, "text/html", "utf-8",null);
                    stream_exists = true;
                }
                else streaming_youtube.setVisibility(View.GONE);
            }
            else streaming_youtube.setVisibility(View.GONE);
        }
        else streaming_youtube.setVisibility(View.GONE);

        String colorpring = PreferencesNorralix.getColorString(this);
        // The stored color may lack the leading '#', so it is added here before the plain hex is
        // taken.
        if (!colorpring.contains("#")) colorpring = "#"+colorpring;
        String colorplain = colorpring.replace("#", "");


        tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        tabLayout.setSelectedTabIndicatorColor(PreferencesNorralix.getColor(this));
        // Expects a six-digit hex color: stored "1E88E5" gives "#801E88E5" (alpha 0x80, about half
        // opacity) for unselected text and "#1E88E5" for selected text.
        tabLayout.setTabTextColors(Color.parseColor("#80"+colorplain),Color.parseColor("#"+colorplain));


        //Control keyboard
        final LinearLayout activityRootView = findViewById(R.id.rootAgendaDetailStreaming);
        // Detects the soft keyboard from layout changes: the keyboard counts as open when the root
        // view is more than 500 px taller than the visible window frame.
        ViewTreeObserver.OnGlobalLayoutListener listener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = 0;
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // Example: root 2200 px and visible frame 1300 px give a difference of
                        // 900, so the keyboard counts as open.
                        heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        if (heightDiff > 500) {
                            Log.d("keyboarddddddd", "onGlobalLayout: keyboard opened");
                            // The player is hidden only on tab 1, which is the board when a board
                            // exists, so typing there keeps room for the input.
                            if(chat_exists && tabLayout.getSelectedTabPosition() == 1){
                                if(stream_exists && streaming_youtube.getVisibility() == View.VISIBLE){
                                    streaming_youtube.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            Log.d("keyboarddddddd", "onGlobalLayout: keyboard closed");
                            // Any keyboard close restores a hidden player, whichever tab is
                            // selected.
                            if(stream_exists && streaming_youtube.getVisibility() == View.GONE){
                                streaming_youtube.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                };


        // Runs on every layout pass of the root view.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);


        // Runs last, because the event names it builds need agendaSelected.
        initSocketBadges();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners under the same names initSocketBadges built.
        disconnectSocketBadges();
    }

    /**
     * With the indices at -1, rebuilt tab views show no badge, and tab selection clears nothing
     * until the indices are set again.
     */
    public void resetBadges(){
        badge_chat = 0;
        badge_qa = 0;
        badge_poll = 0;

        index_chat = -1;
        index_qa = -1;
        index_poll = -1;

    }
    //Socket
    public void initSocketBadges(){

        // Names combine the event id and a session id, so event 12 and channel 40 give
        // "stage_board_badge_updated_12_40". Calling off before on keeps repeated calls from
        // stacking listeners on the shared socket.
        Socket mSocket = SocketInstance.getInstance();
        // With no socket instance, no events are subscribed.
        if(mSocket != null){
            final String chatNotifString = "stage_board_badge_updated_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_"+
                    agendaSelected.getChannel();

            mSocket.off(chatNotifString);

            mSocket.on(chatNotifString, new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    // Socket callbacks arrive off the main thread, so any tab update is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });

            final String qaNotifString = "stage_qa_badge_updated_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_"+
                    agendaSelected.getQa_session();
            mSocket.off(qaNotifString);
            mSocket.on(qaNotifString, new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });

            final String pollNotifString = "stage_poll_badge_updated_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_"+
                    agendaSelected.getPoll_session();

            mSocket.off(pollNotifString);
            mSocket.on(pollNotifString, new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }

    }
    /**
     * Must build exactly the same names as initSocketBadges; off removes every listener for a name
     * on the shared socket, including any added elsewhere.
     */
    public void disconnectSocketBadges(){
        Socket mSocket = SocketInstance.getInstance();
        if(mSocket != null){
            final String chatNotifString = "stage_board_badge_updated_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_"+
                    agendaSelected.getChannel();
            mSocket.off(chatNotifString);

            final String qaNotifString = "stage_qa_badge_updated_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_"+
                    agendaSelected.getQa_session();
            mSocket.off(qaNotifString);

            final String pollNotifString = "stage_poll_badge_updated_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_"+
                    agendaSelected.getPoll_session();
            mSocket.off(pollNotifString);

        }

    }


    //PIP MODE

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // In picture-in-picture mode only the player stays shown; INVISIBLE keeps the layout space
        // of the tabs and pager.
        if (isInPictureInPictureMode) {
            tabLayout.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }


        }
        else {
            // Leaving picture-in-picture brings back the tabs, the pager and the action bar.
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }

        }
    }

    @Override
    public void onUserLeaveHint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This key closes the screen, and returning true keeps the default handling from also
        // running.
        if (keyCode == 4) {
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 21 the task is removed as well, so the screen does not stay in the
                // recents list.
                finishAndRemoveTask();

            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //MENU TOOLBAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen the same way the key handler does.
        if (id == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= 21) {
                finishAndRemoveTask();

            } else {
                finish();
            }
            return true;
        }
        else if(id == R.id.item_agenda_bookmark_activated){
            // Both bookmark items flip the current state from getMy; the icons change only after
            // the server confirms.
            if(agendaSelected.getMy(getApplicationContext()) == 1) changeFav(0);
            else changeFav(1);
        }
        else if(id == R.id.item_agenda_bookmark){
            if(agendaSelected.getMy(getApplicationContext()) == 1) changeFav(0);
            else changeFav(1);
        }
        else if(id == R.id.item_agenda_location){
            // Opens the interactive map for this session's imap id.
            Intent intent = new Intent(AgendaDetailStreamActivity.this, AgendaInteractiveMap.class);
            intent.putExtra("imap", agendaSelected.getImap());
            startActivity(intent);
        }
        // Bookmark and location selections also fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_agenda_bookmark, menu);
        this.menu = menu;
        // Bookmarking is offered only when slot and limited are both 0.
        if(agendaSelected.getSlot() == 0 && agendaSelected.getLimited() == 0){
            if(agendaSelected.getMy(getApplicationContext()) == 1 ){
                menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(true);
            }
            else {
                menu.findItem(R.id.item_agenda_bookmark).setVisible(true);
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
            }

        }
        else{
            menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
            menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
        }

        // A price above zero hides both bookmark items, whatever the branches above decided.
        if(agendaSelected.getPrice() > 0){
            menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
            menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
        }

        // The location item shows only for a non-zero imap id.
        if(agendaSelected.getImap() == 0)  menu.findItem(R.id.item_agenda_location).setVisible(false);
        else menu.findItem(R.id.item_agenda_location).setVisible(true);

        return true;
    }

    /**
     * Posts the requested favorite state (1 set, 0 cleared) for this session. A network error, or
     * a reply that fails to parse, shows the no-internet toast.
     */
    public void changeFav(final int fav){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/favorites.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeFav(response, fav);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "set");
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("type", "session");
                params.put("set", String.valueOf(fav));
                params.put("content", String.valueOf(agendaSelected.getId()));
                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Expects an object whose "error" member holds "code" and "message"; a missing key throws, and
     * changeFav catches it. Code 0 swaps the bookmark icons and updates the local favorites, and
     * any other code shows the server's message.
     */
    public void parseChangeFav(String response, int fav) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(response);
        int code = jsonObject.getJSONObject("error").getInt("code");
        String message = jsonObject.getJSONObject("error").getString("message");
        if (code==0) {
            if(fav==0){
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
                menu.findItem(R.id.item_agenda_bookmark).setVisible(true);
                PreferencesFavs.deleteFavoriteSession(getApplicationContext(),agendaSelected.getId());

            }
            else {
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(true);
                menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
                PreferencesFavs.addFavoriteSession(getApplicationContext(),agendaSelected.getId());

            }
        } else {
            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
        }
    }


    //VIEWPAGER AND TABLAYOUT
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The fragment and title lists run in parallel, so index i in one matches index i in the
         * other.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private Context context;
        ViewPagerAdapter(FragmentManager manager, Context mcontext) {
            super(manager);
            mFragmentList.clear();
            mFragmentTitleList.clear();

            // Application context, used to inflate the tab views and to read the stored color.
            context = mcontext;
            if(manager.getFragments()!= null){
                manager.getFragments().clear();
            }
        }

        /**
         * Builds a tab view with the title and a red pill badge. The badge is hidden unless the
         * position matches a feature index whose count is above zero.
         */
        public View getTabView(final int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_map_agenda_stage_tab, null);
            TextView textview = view.findViewById(R.id.agenda_stage_tab);
            final LinearLayout linearLayout = view.findViewById(R.id.agenda_stage_badge);

            textview.setText(mFragmentTitleList.get(position));
            textview.setTextColor(PreferencesNorralix.getColor(context));

            GradientDrawable mGradientDrawable = new GradientDrawable();
            int stackColor = Color.RED;
            mGradientDrawable.setColor(stackColor);
            // A corner radius larger than the view's half height rounds the badge into a pill or
            // circle.
            mGradientDrawable.setCornerRadius(100.0f);
            linearLayout.setBackground(mGradientDrawable);
            linearLayout.setVisibility(View.GONE);

            if(index_chat == position){
                if(badge_chat > 0) linearLayout.setVisibility(View.VISIBLE);
            }

            if(index_qa == position){
                if(badge_qa > 0) linearLayout.setVisibility(View.VISIBLE);
            }
            if(index_poll == position){
                if(badge_poll > 0) linearLayout.setVisibility(View.VISIBLE);
            }

            return view;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Every add happens in onCreate, before the adapter is attached to the pager.
         */
        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        void clearFragments() {
            mFragmentTitleList.clear();
            mFragmentList.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    //Create view
    public void setupTabLayout() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(null);
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
    }


    /**
     * Handles fullscreen web video: it shows the player's view over the decor view and restores
     * the previous UI flags and orientation when the view is hidden.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        public Bitmap getDefaultVideoPoster()
        {
            // A poster bitmap is returned only while a custom view is showing.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        public void onHideCustomView()
        {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            // Undoes onShowCustomView in reverse order: remove the view, restore the saved flags
            // and orientation, notify the player, then drop the callback.
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback)
        {
            // A second show request while one is already shown hides the current view and ignores
            // the new one.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The current flags and orientation are saved before they change, so onHideCustomView
            // can restore them.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            // Applies a fixed set of system UI flags; onHideCustomView restores the saved value.
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

}
