/*
 * Builds the event home screen: a background image or an embedded video stream, above a grid of
 * menu tiles. onCreateView reads the current event's record, its menu rows and its category rows
 * from the local event database. It shows a video iframe in place of the image when streaming is
 * on. It then filters the menu rows through networking and social-network preferences and collects
 * the tiles via addMenu into dynamicMenuArrayList, which feeds HomeLayoutAdapter. A tile click
 * records the module and an analytics interaction, then hands the item to the host activity.
 * ChromeClient moves the web view's full-screen video into the window's decor view and back.
 */
package com.norralix.brand2019.home;

import android.app.Activity;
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
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.model.DynamicMenu;
import com.norralix.brand2019.model.MECategory;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.model.Menu;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapHomeLayoutFragment extends Fragment {

    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private HomeLayoutAdapter homeAdapter;
    private WebView streaming_youtube;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private Meetmap meetmap;
    private ImageView imageView;
    private MeetmapDAOImplem meetmapDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private MECategoriesDAOImplem meCategoriesDAOImplem;
    private ArrayList<Menu> menuArrayList = new ArrayList<>();
    private ArrayList<MECategory> meCategoryArrayList = new ArrayList<>();
    /**
     * Tiles shown in the grid; onCreateView creates a fresh list before any addMenu call, so
     * rebuilding the view never keeps tiles from an earlier pass.
     */
    private ArrayList<DynamicMenu> dynamicMenuArrayList;

    private MenuHomeClicked menuClick;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Together with onPrepareOptionsMenu clearing the menu, this leaves no option items in the
        // toolbar while this fragment is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_map_home_layout, container, false);

        dynamicMenuArrayList = new ArrayList<>();
        // The host activity must implement MenuHomeClicked, or this cast throws
        // ClassCastException; tile clicks are forwarded through it.
        menuClick = (MenuHomeClicked) getActivity();
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();
        // The rest of onCreateView reads fields of this record without a null check, so the
        // current event id is expected to have a row.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));
        menuArrayList = menuDAOImplem.selectMenu(eventDatabase, getActivity(),2);
        meCategoryArrayList = meCategoriesDAOImplem.select(new EventDatabase(getActivity(), 0));

        //HOME
        imageView = (ImageView) rootView.findViewById(R.id.background_home_layout);
        streaming_youtube = (WebView) rootView.findViewById(R.id.streaming_home_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_home_layout);
        // The background string is compared with equals, so it must be non-null; an empty string
        // leaves the image view without a loaded picture.
        if (!meetmap.getBackground().equals("")){
            Picasso.get().load(meetmap.getBackground()).into(imageView);
        }

        // The player starts hidden and is shown only when a streaming branch below loads content;
        // that branch also hides the background image, so only one of the two is visible.
        streaming_youtube.setVisibility(View.GONE);
        streaming_youtube.setWebChromeClient(new ChromeClient());
        WebSettings webSetting = streaming_youtube.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setAllowFileAccess(true);
        // Streaming applies only when the flag equals 1 and the platform is one of the three
        // recognised strings with non-empty content; any other combination keeps the static
        // background.
        if (meetmap.getStreaming_activated() == 1){
            if (meetmap.getStreaming_platform().equals("youtube")){
                if (!meetmap.getStreaming_content().equals("")){
                    // The stored content is HTML-escaped and appended to the YouTube embed path,
                    // so content "abc" gives a src ending in /embed/abc.
                    String html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/"+TextUtils.htmlEncode(meetmap.getStreaming_content())+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    String mime = "text/html";
                    String encoding = "utf-8";

                    // A null base URL is passed, so the iframe gets no page origin from this call;
                    // the full https address in src is what loads the player.
                    streaming_youtube.loadDataWithBaseURL(null, html, mime, encoding, null);
                    imageView.setVisibility(View.GONE);
                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            } else if (meetmap.getStreaming_platform().equals("vimeo")){
                if (!meetmap.getStreaming_content().equals("")){
                    // Same layout as the YouTube branch, but the escaped content is appended to
                    // the Vimeo player path.
                    String html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/"+TextUtils.htmlEncode(meetmap.getStreaming_content())+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    String mime = "text/html";
                    String encoding = "utf-8";

                    streaming_youtube.loadDataWithBaseURL(null, html, mime, encoding, null);
                    imageView.setVisibility(View.GONE);
                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            } else if (meetmap.getStreaming_platform().equals("custom")){
                if (!meetmap.getStreaming_content().equals("")){
                    // For the custom platform the escaped content is itself the whole iframe src,
                    // so it must be a complete URL.
                    String html = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\""+TextUtils.htmlEncode(meetmap.getStreaming_content())+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    String mime = "text/html";
                    String encoding = "utf-8";

                    streaming_youtube.loadDataWithBaseURL(null, html, mime, encoding, null);
                    imageView.setVisibility(View.GONE);
                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            }
        }


        // Category tiles are added only when the current event is the hub event. Each category's
        // id serves as both tile id and nav id, with atHome 1, page 0 and empty content, so every
        // category shows.
        if (PreferencesNorralix.getIdEvent(getActivity()) == PreferencesNorralix.getHubEvent(getActivity())){
            for (MECategory meCategory : meCategoryArrayList){
                addMenu(R.drawable.ic_events, meCategory.getId(), meCategory.getId(), 1,  meCategory.getName(), 0, "");
            }
        }

        for (Menu menu : menuArrayList){
            // A menu passes this gate if the networking module preference is true, or the
            // networking-activated value is not 2, or the item is none of the five networking
            // destinations. For example, with the module off and the value 2, a nav_messages item
            // is dropped.
            if (PreferencesNorralix.getNetworkingModule(getActivity()) || PreferencesNorralix.getNetworkingActivated(getActivity()) != 2 || (menu.getId_nav() != R.id.nav_messages && menu.getId_nav() != R.id.nav_board && menu.getId_nav() != R.id.nav_meetings && menu.getId_nav() != R.id.nav_meetings_slots && menu.getId_nav() != R.id.nav_1to1)){
                // A nav id of 0 always excludes the item. Without social-network permission only
                // the nav_network item is hidden; with permission, items whose social flag is 1
                // are hidden instead. addMenu still drops anything whose atHome is not 1.
                if (menu.getId_nav() != 0 && (!PreferencesNorralix.getPermsSocialNetworks(getActivity()) ? menu.getId_nav() != R.id.nav_network : menu.getSocial() != 1))
                    addMenu(menu.getIcon(), menu.getId_page(), menu.getId_nav(), menu.getAtHome(), menu.getTitle(), menu.getId_page(), menu.getContent());
            }
        }

        // Tablets lay tiles out three per row, other devices two per row.
        if (PreferencesApp.isTablet(getActivity())){
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        }
        // On click the item's content becomes the current module and an interaction is logged for
        // its page id. Only then is the host activity told, so those values are stored before
        // navigation starts.
        homeAdapter = new HomeLayoutAdapter(getActivity(), dynamicMenuArrayList, new HomeLayoutAdapter.OnItemClickListener() {
            @Override public void onItemClick(DynamicMenu item) {
                PreferencesNorralix.setCurrModule(getActivity(), item.getContent());

                //ANALYTICS
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), item.getId_page());
                accesPageAPI.addInteraction();

                menuClick.clickMenuItem(item);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(homeAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        return rootView;
    }

    /**
     * Appends a tile only when atHome is 1; any other value is ignored silently. Menu rows pass
     * their page id as both id and id_page.
     */
    public void addMenu(int icon, int id, int id_nav, int atHome, String title, int id_page, String content){
        if (atHome == 1){
            DynamicMenu dynamicMenu = new DynamicMenu();
            dynamicMenu.setIcon(icon);
            dynamicMenu.setId(id);
            dynamicMenu.setName(title);
            dynamicMenu.setId_nav(id_nav);
            dynamicMenu.setId_page(id_page);
            dynamicMenu.setContent(content);
            dynamicMenuArrayList.add(dynamicMenu);
        }
    }

    /**
     * Handles full-screen video from the web view: the player's custom view is laid over the
     * activity's decor view. The previous UI visibility flags and requested orientation are saved
     * so onHideCustomView can put them back.
     */
    private class ChromeClient extends WebChromeClient {
        private android.view.View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        /**
         * Returns no poster while no custom view is showing; otherwise it decodes a fixed resource
         * id.
         */
        public Bitmap getDefaultVideoPoster() {

            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(),
                    2130837573);
        }

        /**
         * Reverses onShowCustomView: it removes the overlay, restores the saved visibility flags
         * and orientation, then tells the web view through the stored callback that the view is
         * gone. This relies on the callback set when the view was shown.
         */
        public void onHideCustomView() {
            ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;

        }

        /**
         * If a custom view is already showing, this call dismisses it and does not show the new
         * one. Otherwise the current UI state is saved before the overlay is added.
         */
        public void onShowCustomView(android.view.View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            // Applies a fixed set of system UI visibility flags for the full-screen overlay;
            // onHideCustomView restores the saved value.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
}
