/*
 * Builds the event home screen from local data: the event's meetmap, a menu list and the ME
 * categories. It shows either the background image or an embedded streaming iframe in a WebView.
 * Menu rows pass through permission and networking filters in addMenu before becoming tiles. The
 * tile count then picks the grid columns, and taps record a page interaction before the hosting
 * activity handles them. ChromeClient moves fullscreen video into the window's decor view and
 * restores the saved UI state when it closes.
 */
package com.norralix.brand2019.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MECategoriesDAOImplem;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.dao.MenuDAOImplem;
import com.norralix.brand2019.iMaps.InteractiveMapsDAOImplem;
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.model.DynamicMenu;
import com.norralix.brand2019.model.MECategory;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.model.Menu;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapHomeFragment extends Fragment {

    /**
     * Filled by addMenu; the adapter receives this same list, so tiles added after it is built
     * would show only after a refresh.
     */
    private ArrayList<DynamicMenu> dynamicMenuArrayList;
    private MeetmapDAOImplem meetmapDAOImplem;
    private RecyclerView recyclerView;
    private ImageView imageView;
    private GridLayoutManager layoutManager;
    private HomeAdapter homeAdapter;
    private Meetmap meetmap;
    private MenuHomeClicked menuClick;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MenuDAOImplem menuDAOImplem;
    private ArrayList<Menu> menuArrayList = new ArrayList<>();
    private MECategoriesDAOImplem meCategoriesDAOImplem;
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;
    private ArrayList<MECategory> meCategoryArrayList = new ArrayList<>();



    /**
     * Shows an embedded stream in place of the background image; it stays hidden unless a
     * streaming branch below loads HTML into it.
     */
    private WebView streaming_youtube;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The fragment joins the options menu only so onPrepareOptionsMenu can clear it, leaving
        // no toolbar items while it is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_home, container, false);
        dynamicMenuArrayList = new ArrayList<DynamicMenu>();
        // The hosting activity must implement MenuHomeClicked, or this cast throws.
        menuClick = (MenuHomeClicked) getActivity();
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();
        interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();
        // The meetmap for the current event is used below without a null check, so it must exist
        // locally.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));
        menuArrayList = menuDAOImplem.selectMenu(eventDatabase, getActivity(), 2);
        // Categories are read through a separately constructed EventDatabase, not the shared
        // instance fetched above.
        meCategoryArrayList = meCategoriesDAOImplem.select(new EventDatabase(getActivity(), 0));


        imageView = (ImageView) view.findViewById(R.id.background_home);
        streaming_youtube = (WebView) view.findViewById(R.id.streaming_home);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_home);
        // The background loads only for a non-empty URL; a stream shown below hides this image
        // again.
        if(!meetmap.getBackground().equals("")) {
            Picasso.get().load(meetmap.getBackground()).into(imageView);
        }

        streaming_youtube.setVisibility(View.GONE);
        streaming_youtube.setWebChromeClient(new ChromeClient());
        final WebSettings settings = streaming_youtube.getSettings();
        // The embedded players run in the iframe, which needs JavaScript and DOM storage enabled.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(true);

        // A stream appears only when it is activated, the platform is one of the three names and
        // the content is non-empty; otherwise the background image stays.
        if(meetmap.getStreaming_activated() == 1) {
            if(meetmap.getStreaming_platform().equals("youtube")) {
                if(!meetmap.getStreaming_content().equals("")) {
                    String html;
                    // The content is HTML-escaped before it goes into the src attribute, so a
                    // quote in it cannot end the attribute early. For youtube and vimeo it is
                    // appended to the embed path.
                    html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/" + TextUtils.htmlEncode(meetmap.getStreaming_content()) + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    meetmap.getTitle();
                    // The null base URL loads the markup as standalone HTML; the iframe URL is
                    // absolute, so it needs no base.
                    streaming_youtube.loadDataWithBaseURL(null, html, "text/html","utf-8", null);
                    imageView.setVisibility(View.GONE);
                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            } else if(meetmap.getStreaming_platform().equals("vimeo")) {
                if(!meetmap.getStreaming_content().equals("")) {
                    String html;
                    html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/" + TextUtils.htmlEncode(meetmap.getStreaming_content()) + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    meetmap.getTitle();
                    streaming_youtube.loadDataWithBaseURL(null, html, "text/html","utf-8", null);
                    imageView.setVisibility(View.GONE);
                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            } else if(meetmap.getStreaming_platform().equals("custom")) {
                if(!meetmap.getStreaming_content().equals("")) {
                    String html;
                    // For the custom platform, the escaped content is the whole iframe source URL.
                    html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + TextUtils.htmlEncode(meetmap.getStreaming_content()) + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    meetmap.getTitle();
                    streaming_youtube.loadDataWithBaseURL(null, html, "text/html","utf-8", null);
                    imageView.setVisibility(View.GONE);
                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            }
        }

        // In the hub event each category becomes a tile with the events icon, using its id as both
        // tile id and nav id. It passes 1 as Perms so it is always added, page 0 and empty
        // content.
        if(PreferencesNorralix.getIdEvent(getActivity())==PreferencesNorralix.getHubEvent(getActivity())){
            for(MECategory meCategory:meCategoryArrayList){
                addMenu(R.drawable.ic_events, meCategory.getId(), meCategory.getId() , 1, meCategory.getName() , 0, "");
            }
        }

        for (Menu menu : menuArrayList){
            // With the networking module preference off and networking-activated equal to 2, tiles
            // for messages, board, meetings, meeting slots and 1to1 are skipped.
            if(!PreferencesNorralix.getNetworkingModule(getActivity()) && PreferencesNorralix.getNetworkingActivated(getActivity()) == 2 && (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1)){
                continue;
            }
            // Entries with nav id 0 get no tile.
            if(menu.getId_nav() != 0) {
                // Without social-network permission only the network tile is dropped; with it,
                // every entry flagged social == 1 is dropped instead.
                if(!PreferencesNorralix.getPermsSocialNetworks(getActivity())) {
                    if (menu.getId_nav() == R.id.nav_network) {
                        continue;
                    }
                } else if (menu.getSocial() == 1) {
                    continue;
                }
                // id_page is passed both as the tile id and as its page id, and atHome acts as the
                // Perms gate, so only entries with atHome 1 become tiles.
                addMenu(menu.getIcon(), menu.getId_page(), menu.getId_nav(), menu.getAtHome(), menu.getTitle(), menu.getId_page(), menu.getContent());
            }
        }


        // Up to 6 tiles use 2 columns, more use 3, counted once every tile, the hub's
        // category tiles included, is added.
        if(dynamicMenuArrayList.size()<=6){
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        }

        // For event id 5143 the phone grid is forced back to two columns; the tablet branch below
        // can still override it.
        if(PreferencesNorralix.getIdEvent(getContext())==5143) {
            layoutManager = new GridLayoutManager(getActivity(), 2);

        }



        // The adapter is built once tiles exist.
        if(dynamicMenuArrayList.size()>0){
            // With no tiles homeAdapter stays null, and setAdapter below then leaves the grid
            // empty.
            homeAdapter = new HomeAdapter(getActivity(), dynamicMenuArrayList, new HomeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(DynamicMenu dynamicMenu) {
                    // A tap stores the tile's content as the current module and records an access
                    // interaction for its page. Only then does it pass the tile to the activity.
                    PreferencesNorralix.setCurrModule(getActivity(), dynamicMenu.getContent());
                    new AccesPageAPI(getActivity(),dynamicMenu.getId_page()).addInteraction();

                    menuClick.clickMenuItem(dynamicMenu);
                }
            });
        }

        // On tablets the tile count overrides every earlier choice: 1 tile gives one column, 2 to
        // 4 tiles (and also 0) give two, and 5 or more give four.
        if (PreferencesApp.isTablet(getActivity())) {
            if(dynamicMenuArrayList.size()==1){
                layoutManager = new GridLayoutManager(getActivity(), 1);
            } else if(dynamicMenuArrayList.size()<5){
                layoutManager = new GridLayoutManager(getActivity(), 2);
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 4);
            }
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(homeAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        return view;
    }

    /**
     * Adds a tile only when Perms is 1. Module is stored as the tile's page id, and entries are
     * kept in call order, which sets their grid order.
     */
    public void addMenu(int Icon, int Id, int Id_nav, int Perms, String Title, int Module, String Content){
        if(Perms == 1) {
            DynamicMenu dynamicMenu = new DynamicMenu();
            dynamicMenu.setIcon(Icon);
            dynamicMenu.setId(Id);
            dynamicMenu.setName(Title);
            dynamicMenu.setId_nav(Id_nav);
            dynamicMenu.setId_page(Module);
            dynamicMenu.setContent(Content);
            dynamicMenuArrayList.add(dynamicMenu);
        }
    }

    /**
     * Handles fullscreen video from the embedded player by placing the player's view over the
     * whole window and undoing that when the player leaves fullscreen.
     */
    private class ChromeClient extends WebChromeClient {
        /**
         * The shown fullscreen view and its callback; both are non-null only between
         * onShowCustomView and onHideCustomView.
         */
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        @Override
        public Bitmap getDefaultVideoPoster()
        {
            // Without a fullscreen view there is no poster; otherwise a bitmap is decoded from a
            // fixed resource id.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(MapHomeFragment.this.getActivity().getResources(), 2130837573);
        }

        @Override
        public void onHideCustomView()
        {
            ((FrameLayout)MapHomeFragment.this.getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            MapHomeFragment.this.getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            MapHomeFragment.this.getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback)
        {
            // A second show request while one view is up closes the current one and returns
            // without showing the new view.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The current UI flags and orientation are saved before anything changes, so
            // onHideCustomView can restore them.
            this.mOriginalSystemUiVisibility = MapHomeFragment.this.getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = MapHomeFragment.this.getActivity().getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)MapHomeFragment.this.getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            // Applies a fixed set of system UI visibility flags; the value saved above is put back
            // on hide.
            MapHomeFragment.this.getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }


}
