/*
 * Shows one exhibitor's profile. The exhibitor is read from the local event database by an id
 * passed in the arguments, and its fields fill the text, logo, contact links, embedded video,
 * documents, products, category tags, sessions and members sections. onCreateView must run first,
 * because it sets the exhibitor, the DAOs and the views that every other method reads. Server
 * calls then fetch the host's speed meetings into my_meetings, which is handed to the members
 * adapter, and fetch whether the user has accepted the exhibitor's lead policy. privacy_confirmed
 * gates four actions (document, profile, chat, meeting request), which go through popupLead with a
 * type code until it becomes true. Activity results 300 and 100 refresh or patch the meeting list.
 */
package com.norralix.brand2019.exhibitor2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.SMFeedbackActivity;
import com.norralix.brand2019.SpeedMeetings.SPCallHelp2Activity;
import com.norralix.brand2019.SpeedMeetings.SpeedMeeting;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaDAOImplem;
import com.norralix.brand2019.agendaStream.AgendaDetailStreamActivity;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.InteractionAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.documents.DocumentsDAOImplem;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.documents.doc.DocumentViewModel;
import com.norralix.brand2019.exhibitor.CatExhibitor;
import com.norralix.brand2019.exhibitor.CatExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor.Exhibitor;
import com.norralix.brand2019.exhibitor.ExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor.ExhibitorDocumentsAdapter;
import com.norralix.brand2019.exhibitor.TagsExhibitorAdapter;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built through newInstance so that the exhibitor id lives in the arguments bundle, which the
 * framework restores when it recreates the fragment, instead of in a constructor parameter.
 */
public class ProfileExhibitor2Fragment extends Fragment {

    private RecyclerView sessions_recycler;
    private RecyclerView products_recyclerView;
    private RecyclerView members_recyclerView;
    private RecyclerView recyclerViewDocs;
    private LinearLayout products_container;
    private ConstraintLayout sessions_layout;
    private ConstraintLayout documents_layout;
    private CardView video_layout;
    private ConstraintLayout contact_layout;
    private TextView sessions_title;
    private TextView name;
    private TextView stand;
    private ImageView facebook;
    private ImageView linkedin;
    private ImageView twitter;
    private ImageView instagram;
    private ImageView logo;
    private ImageView mail;
    private RelativeLayout phone;
    private RelativeLayout web;
    private TextView desc;
    private TextView empty_image;
    private TextView titleDesc;
    private TextView titleContact;
    private TextView titleDocs;
    private WebView exhibitor_video;

    private DAOFactory daoFactory;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private EventDatabase eventDatabase;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private DocumentsDAOImplem documentsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    /**
     * Set in onCreate from the "idExhibitor" argument. It stays 0 when the fragment has no
     * arguments or the key is absent, and that 0 is still passed to selectExhibitor.
     */
    private int idExhibitor;
    /**
     * Loaded once per onCreateView and read by every listener, request and popup below. Its
     * meeting, document and chat flags may be overwritten in memory when the event's meetmap has
     * stands_pro set to 0.
     */
    private Exhibitor exhibitor;
    private Meetmap meetmap;
    /**
     * Gate for the lead popup. It is reset to false in onCreateView and becomes true when the
     * get-lead reply returns result 1, when add-lead succeeds, or at once when the user confirms
     * in popupLead. A tap made before the get-lead reply arrives therefore still shows the popup.
     */
    private boolean privacy_confirmed = false;
    private ArrayList<Document> documentArrayList;
    private ExhibitorDocumentsAdapter documentsAdapter;
    private ArrayList<SpeedMeeting> admin_meetings = new ArrayList<>();
    /**
     * Meetings where the exhibitor's user is host. Each successful list reply clears and rebuilds
     * this list, and the members adapter receives this same list object through setMeetings.
     */
    private ArrayList<SpeedMeeting> my_meetings = new ArrayList<>();
    private ExhibitorMembersAdapter membersAdapter;
    /**
     * Shown when the user confirms a meeting cancellation, and dismissed by the meeting-list
     * reply, by its error path or by a failed status update.
     */
    private ProgressDialog progressDialog;
    /**
     * Shown while a video call is being created. createVideoCall dismisses it in both its success
     * and error callbacks.
     */
    private ProgressDialog PD ;
    private RecyclerView recyclerTags;
    private FlexboxLayoutManager lManager;
    /**
     * Every category read from the database. cargarCategorias filters it into catExhibitors, which
     * keeps only the ones whose ids appear in the exhibitor's category string.
     */
    private ArrayList<CatExhibitor> allCategories;
    private ArrayList<CatExhibitor> catExhibitors;
    private TagsExhibitorAdapter tagsAdapter;

    private DocumentViewModel documentViewModel;

    /**
     * Stores the id under "idExhibitor", the same key onCreate reads, so the two keys must stay
     * identical.
     */
    public static ProfileExhibitor2Fragment newInstance(int idExhibitor) {
        ProfileExhibitor2Fragment fragment = new ProfileExhibitor2Fragment();
        Bundle args = new Bundle();
        args.putInt("idExhibitor",idExhibitor);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileExhibitor2Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and the id then
        // keeps its default of 0.
        if (getArguments() != null) {
            idExhibitor = getArguments().getInt("idExhibitor",0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_profile_exhibitor2, container, false);

        // Reset on each view creation so that the lead gate is asked again until
        // exhibitorGetLead's reply settles it for this view.
        privacy_confirmed = false;

        // Indeterminate and not cancelable, so the dialog stays on screen until code dismisses it
        // in a meeting-request callback.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));
        progressDialog.setMessage("Cancelando");

        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);


        empty_image = rootView.findViewById(R.id.empty_image);
        sessions_layout = (ConstraintLayout) rootView.findViewById(R.id.item_exhibitor_sessions_layout);
        sessions_title = (TextView) rootView.findViewById(R.id.item_exhibitor_sessions_title);
        sessions_recycler = (RecyclerView) rootView.findViewById(R.id.item_exhibitor_recycler_sessions);
        products_container = (LinearLayout) rootView.findViewById(R.id.item_exhibitor_products_layout);
        products_recyclerView = (RecyclerView)rootView.findViewById(R.id.item_exhibitor_recycler_products);
        members_recyclerView = (RecyclerView) rootView.findViewById(R.id.item_exhibitor_recycler_members);
        name = (TextView) rootView.findViewById(R.id.item_exhibitor_name);
        stand = (TextView) rootView.findViewById(R.id.item_exhibitor_stand);
        logo = rootView.findViewById(R.id.item_exhibitor_logo);
        phone = (RelativeLayout) rootView.findViewById(R.id.item_exhibitor_phone);
        mail = rootView.findViewById(R.id.item_exhibitor_email);
        linkedin = rootView.findViewById(R.id.item_exhibitor_linkedin);
        twitter = rootView.findViewById(R.id.item_exhibitor_twitter);
        facebook = rootView.findViewById(R.id.item_exhibitor_facebook);
        instagram = rootView.findViewById(R.id.item_exhibitor_instagram);
        web = (RelativeLayout) rootView.findViewById(R.id.item_exhibitor_web);
        desc = rootView.findViewById(R.id.item_exhibitor_desc);
        titleDesc = rootView.findViewById(R.id.item_exhibitor_desc_title);
        recyclerViewDocs = rootView.findViewById(R.id.item_exhibitor_recycler_docs);
        titleContact = rootView.findViewById(R.id.item_exhibitor_contact_title);
        titleDocs = rootView.findViewById(R.id.item_exhibitor_docs_title);
        video_layout = rootView.findViewById(R.id.item_exhibitor_video_layout);
        contact_layout = rootView.findViewById(R.id.item_exhibitor_contact_layout);
        documents_layout = rootView.findViewById(R.id.item_exhibitor_documents_layout);
        exhibitor_video = rootView.findViewById(R.id.item_exhibitor_video);

        // A single pill-shaped drawable filled and stroked in the event colour is set as the
        // background of both the web and the phone buttons. Both views therefore hold the same
        // instance.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100);
        shape.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        shape.setColor(PreferencesNorralix.getColor(getActivity()));

        web.setBackground(shape);
        phone.setBackground(shape);

        recyclerTags = rootView.findViewById(R.id.detail_exhibitor_recycler_tags);
        // Lays the category chips out in a row starting from the left edge, using the Flexbox
        // layout manager instead of a fixed grid.
        lManager = new FlexboxLayoutManager(getContext());
        lManager.setFlexDirection(FlexDirection.ROW);
        lManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerTags.setLayoutManager(lManager);

        allCategories = new ArrayList<>();
        catExhibitors = new ArrayList<>();
        documentArrayList = new ArrayList<>();
        eventDatabase = EventDatabase.getInstance(getContext());
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();


        // Both lookups run on the main thread, and the code after them calls methods on both
        // results with no null check, so the DAOs must return objects for the current event and
        // idExhibitor.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(getActivity()));
        exhibitor = exhibitorDAOImplem.selectExhibitor(eventDatabase,idExhibitor);

        // With stands_pro at 0, meetings, documents and chat are switched off on the in-memory
        // exhibitor only. This makes the documents and members sections below hide whatever the
        // stored flags say.
        if(meetmap.getStands_pro() == 0){
            exhibitor.setMeetings_activated(0);
            exhibitor.setDocs_activated(0);
            exhibitor.setChat_activated(0);
        }

        // An empty description hides both the text and its title. Otherwise the text is parsed as
        // HTML, with the legacy-mode overload on Android N and later and the older overload
        // before, and LinkMovementMethod makes its anchors tappable.
        if (exhibitor.getDescription().equals("")){
            desc.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
        }else{
            desc.setText(exhibitor.getDescription());
            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
            desc.setMovementMethod(LinkMovementMethod.getInstance());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                desc.setText(Html.fromHtml(exhibitor.getDescription(),Html.FROM_HTML_MODE_LEGACY));
            } else {
                desc.setText(Html.fromHtml(exhibitor.getDescription()));
            }
        }

        // An empty stand hides the field. The "-" text is set anyway, so the view holds a value if
        // it is later made visible.
        if (exhibitor.getStand().equals("")){
            stand.setVisibility(View.GONE);
            stand.setText("-");
        }else{
            stand.setVisibility(View.VISIBLE);
            stand.setText(exhibitor.getStand());
        }

        name.setText(exhibitor.getName());

        // With a logo URL, Picasso loads it and the letter placeholder is hidden. Without one, the
        // placeholder shows the first character of the name (for "Acme", "A") or "-" for an empty
        // name. It is tinted in the event colour by casting its layout background, which must
        // therefore be a shape drawable or the cast throws ClassCastException.
        if(!exhibitor.getLogo().equals("")){
            logo.setVisibility(View.VISIBLE);
            empty_image.setVisibility(View.GONE);
            Picasso.get().load(exhibitor.getLogo()).into(logo);
        }else {
            logo.setVisibility(View.GONE);
            empty_image.setVisibility(View.VISIBLE);
            if (!exhibitor.getName().equals("")){
                String firstNameLetter = String.valueOf(exhibitor.getName().charAt(0));
                empty_image.setText(firstNameLetter);
            }else {
                empty_image.setText("-");
            }
            empty_image.setAlpha(0.7f);
            GradientDrawable shape2 = (GradientDrawable) empty_image.getBackground();
            shape2.setColor(PreferencesNorralix.getColor(getActivity()));
            empty_image.setBackground(shape2);
        }

        // Each contact control below follows the same rule: an empty value hides it, and a click
        // listener is attached only when a value exists. Clicks on the web and social links record
        // an interaction through InteractionAPI before the link is opened.
        if (exhibitor.getWeb().equals("")){
            web.setVisibility(View.GONE);
        }else{
            web.setVisibility(View.VISIBLE);
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InteractionAPI interactionAPI = new InteractionAPI(getActivity());
                    interactionAPI.exhibitorWeb(exhibitor);

                    PreferencesApp.openUrl(exhibitor.getWeb(), getActivity());
                }
            });
        }

        if (exhibitor.getPhone().equals("")){
            phone.setVisibility(View.GONE);
        }else{
            phone.setVisibility(View.VISIBLE);
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in from a tel: URI, and
                    // the user still has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+exhibitor.getPhone()));
                    startActivity(intent);
                }
            });
        }

        if (exhibitor.getLinkedin().equals("")){
            linkedin.setVisibility(View.GONE);
        }else{
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InteractionAPI interactionAPI = new InteractionAPI(getActivity());
                    interactionAPI.exhibitorLinkedin(exhibitor);

                    openLink(exhibitor.getLinkedin(), "linkedin");
                }
            });
        }

        // Hidden first, then made visible only when an address exists.
        mail.setVisibility(View.GONE);
        if (exhibitor.getMail().equals("")) {
            mail.setVisibility(View.GONE);
        } else {
            mail.setVisibility(View.VISIBLE);
            mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception thrown while building or starting the mail intent is caught
                    // and turned into a short "Error" toast, so the click never crashes the
                    // fragment.
                    try{
                        final String to[] = {exhibitor.getMail()};

                        // Uri.fromParts builds the mailto URI with the address encoded as its
                        // scheme-specific part, and EXTRA_EMAIL also passes the address as a
                        // one-element array.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",exhibitor.getMail(), null));
                        intent.putExtra(Intent.EXTRA_EMAIL, to);
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    }catch (Exception ex){
                        Toast.makeText(getActivity(),"Error",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        if (exhibitor.getTwitter().equals("")){
            twitter.setVisibility(View.GONE);
        }else{
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InteractionAPI interactionAPI = new InteractionAPI(getActivity());
                    interactionAPI.exhibitorTwitter(exhibitor);

                    openLink(exhibitor.getTwitter(), "twitter");
                }
            });
        }

        if (exhibitor.getInstagram().equals("")){
            instagram.setVisibility(View.GONE);
        }else{
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InteractionAPI interactionAPI = new InteractionAPI(getActivity());
                    interactionAPI.exhibitorInstagram(exhibitor);

                    openLink(exhibitor.getInstagram(), "instagram");
                }
            });
        }

        if (exhibitor.getFacebook().equals("")) {
            facebook.setVisibility(View.GONE);
        } else {
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InteractionAPI interactionAPI = new InteractionAPI(getActivity());
                    interactionAPI.exhibitorFacebook(exhibitor);

                    openLink(exhibitor.getFacebook(), "facebook");
                }
            });
        }

        // The embedded players run as page script inside the iframe, so JavaScript and DOM storage
        // are switched on. ChromeClient takes the players' fullscreen requests.
        exhibitor_video.setWebChromeClient(new ChromeClient());
        WebSettings webSettings = exhibitor_video.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);


        // The video shows only when the flag is 1 and a value exists. Platform "youtube" appends
        // the value to the YouTube embed path, "vimeo" appends it to the Vimeo player path, and
        // any other platform uses the value itself as the whole iframe src. For example, youtube
        // with value abc123 loads the YouTube embed path followed by abc123.
        if (exhibitor.getVideo_activated() == 1 && !exhibitor.getVideo().equals("")){
            video_layout.setVisibility(View.VISIBLE);
            // Escaping keeps a value containing quotes from ending the src attribute early. For
            // example, ab"c becomes ab&quot;c.
            String idVideo = escapeHtmlAttribute(exhibitor.getVideo());
            String iframeVideo = "";
            if (exhibitor.getVideo_platform().equals("youtube")){
                iframeVideo = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/"+idVideo+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                // With a null base URL the page is loaded as inline HTML, and only the iframe's
                // own src points to the player.
                exhibitor_video.loadDataWithBaseURL(null, iframeVideo, "text/html", "utf-8", null);
            }else if (exhibitor.getVideo_platform().equals("vimeo")) {
                iframeVideo = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/"+idVideo+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                exhibitor_video.loadDataWithBaseURL(null, iframeVideo, "text/html", "utf-8", null);
            }else {
                iframeVideo = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\""+idVideo+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                exhibitor_video.loadDataWithBaseURL(null, iframeVideo, "text/html", "utf-8", null);
            }
        }else {
            video_layout.setVisibility(View.GONE);
        }

        // The adapter is given this field list instead of the exhibitor's list. Clearing it first
        // keeps a second onCreateView from appending the same documents again.
        documentArrayList.clear();
        documentArrayList.addAll(exhibitor.getDocumentsArrayList());

        // The documents section needs both the docs flag at 1 and at least one document. Either
        // one failing hides it.
        if (exhibitor.getDocs_activated() == 1 && documentArrayList.size() > 0){
            documents_layout.setVisibility(View.VISIBLE);
            titleDocs.setTextColor(PreferencesNorralix.getColor(getContext()));
            documentsAdapter = new ExhibitorDocumentsAdapter(getActivity(), documentArrayList, new ExhibitorDocumentsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Document document) {

                    // With the privacy policy enabled and not yet confirmed, the tap opens
                    // popupLead with type 1 and blank attendee and member objects, and only the
                    // document argument is used for that type. Otherwise the document opens at
                    // once.
                    if (exhibitor.getEnable_privacy_policy() == 1 & !privacy_confirmed){
                        popupLead(1,document,new Attendee(),new ExhibitorMember());
                    }else {
                        openDocument(document);
                    }

                }
            });
            // Nested scrolling is switched off so that this list moves with the surrounding page
            // instead of scrolling on its own.
            recyclerViewDocs.setNestedScrollingEnabled(false);
            recyclerViewDocs.setAdapter(documentsAdapter);
            recyclerViewDocs.setLayoutManager(new LinearLayoutManager(getActivity()));
            documentsAdapter.notifyDataSetChanged();
        }else {
            documents_layout.setVisibility(View.GONE);
        }

        // Categories are matched synchronously on the main thread. Sessions are matched in an
        // AsyncTask, and their section stays hidden until results arrive.
        cargarCategorias();
        cargarSesiones();


        // Created here so that the members adapter's meetingCall callback can show it. It is not
        // cancelable and is closed only by createVideoCall's callbacks.
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Uniendose a la videollamada");
        PD.setCancelable(false);

        // A non-empty product list gets a horizontal list whose items open the product detail
        // screen, with both the product and the whole exhibitor passed as extras. An empty list
        // hides the products container.
        if(exhibitor.getProductsArrayList().size() > 0){
            ExhibitorProductsAdapter exhibitorProductsAdapter = new ExhibitorProductsAdapter(
                    getContext(),
                    exhibitor.getProductsArrayList(),
                    new ExhibitorProductsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(ExhibitorProduct exhibitorProduct) {
                            Intent intent1 = new Intent(getActivity(), DetailExhibitorProductActivity.class);
                            intent1.putExtra("product",exhibitorProduct);
                            intent1.putExtra("exhibitor",exhibitor);
                            startActivity(intent1);
                        }
                    }
            );

            LinearLayoutManager manager = new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
            products_recyclerView.setLayoutManager(manager);
            products_recyclerView.setAdapter(exhibitorProductsAdapter);
        }else {
            products_container.setVisibility(View.GONE);
        }


        Log.d("exhibitorrrrrrrrrrr", "onCreateView: " +exhibitor.getId() + " - "+exhibitor.getMembers());

        // The members section needs meetings switched on and at least one member. The meeting list
        // is fetched only in this branch, and membersAdapter is created only here.
        if (exhibitor.getMeetings_activated() == 1 && exhibitor.getMembersArrayList().size() > 0){
            members_recyclerView.setVisibility(View.VISIBLE);
            contact_layout.setVisibility(View.VISIBLE);
            membersAdapter = new ExhibitorMembersAdapter(exhibitor.getMembersArrayList(), getActivity(), new ExhibitorMembersAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ExhibitorMember exhibitorMember) {
                    // A member's user field is a numeric string that is parsed to an int, so a
                    // non-numeric value throws NumberFormatException. An attendee with id 0 means
                    // there is no local match, and the tap is ignored.
                    Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(exhibitorMember.getUser()));
                    if (attendee.getId() != 0) {
                        if (exhibitor.getEnable_privacy_policy() == 1 & !privacy_confirmed){
                            popupLead(2,new Document(),attendee,new ExhibitorMember());
                        }else {
                            openAttendee(attendee);
                        }
                    }
                }

                @Override
                public void onMessageClick(ExhibitorMember exhibitorMember) {
                    // Same lookup and id-0 check as the profile tap, but it routes to type 3 so
                    // that confirming the popup opens the chat.
                    Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(exhibitorMember.getUser()));
                    if (attendee.getId() != 0) {
                        if (exhibitor.getEnable_privacy_policy() == 1 & !privacy_confirmed){
                            popupLead(3,new Document(),attendee,new ExhibitorMember());
                        }else {
                            openChat(attendee);
                        }
                    }
                }

                @Override
                public void requestMeeting(ExhibitorMember exhibitorMember) {
                    // A meeting request doesn't need a local attendee. It passes the member itself
                    // to popupLead type 4, or straight to requestMeetingLead.
                    if (exhibitor.getEnable_privacy_policy() == 1 & !privacy_confirmed){
                        popupLead(4,new Document(),new Attendee(),exhibitorMember);
                    }else {
                        requestMeetingLead(exhibitorMember);
                    }
                }

                @Override
                public void myMeetings(ExhibitorMember exhibitorMember) {
                    // Type 2 opens the host's meetings with plain startActivity, so unlike type 1
                    // no result comes back to onActivityResult.
                    Intent intent2 = new Intent(getActivity(), ExhibitorSessionActivity.class);
                    intent2.putExtra("type", 2);
                    intent2.putExtra("host",Integer.parseInt(exhibitorMember.getUser()));
                    startActivity(intent2);
                }

                @Override
                public void meetingDetail(SpeedMeeting speedMeeting) {
                    // The detail popup opens only when the meeting's user exists in the local
                    // attendee table.
                    Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser());
                    if (attendee.getId() != 0) {
                        loadDetailPopup(speedMeeting,attendee);
                    }
                }

                @Override
                public void meetingCancel(SpeedMeeting speedMeeting) {
                    // This attendee is used in the confirmation text without an id check.
                    // Confirming shows progressDialog and sends status 2 for the meeting through
                    // responseMeetings.
                    Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser());
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(getString(R.string.cancel_meeting_title)+" "+attendee.getName(getActivity())+" "+attendee.getLastName(getActivity())+" ?");
                    alert.setPositiveButton(getResources().getString(R.string.yes), (dialog, whichButton) -> {
                        progressDialog.show();
                        responseMeetings(speedMeeting,2,0,attendee);
                    });
                    alert.setNegativeButton(getResources().getString(R.string.no), (dialog, whichButton) -> {

                    });
                    alert.show();

                }

                @Override
                public void meetingCall(SpeedMeeting speedMeeting) {
                    // PD is shown before the request is queued, so the user can't trigger a second
                    // call while one is pending.
                    PD.show();
                    createVideoCall(speedMeeting);
                }

                @Override
                public void meetingFeedback(SpeedMeeting speedMeeting) {
                    popupFeedback(speedMeeting);
                }
            });
            members_recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
            members_recyclerView.setAdapter(membersAdapter);
            members_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Fetched after the adapter exists, so the reply can pass the meetings to it through
            // setMeetings.
            getMySpeedMeetingList();
        }else {
            members_recyclerView.setVisibility(View.GONE);
            contact_layout.setVisibility(View.GONE);
        }

        // Lead status is requested on every view creation, whether or not any gated section is
        // visible.
        exhibitorGetLead();
        return rootView;
    }

    /**
     * Posts an mm_videocall_create request with the event, token and meeting id. The reply is
     * parsed into a call-screen launch, and a network error shows the error text in a toast.
     */
    public void createVideoCall(SpeedMeeting speedMeeting){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley may deliver the reply after the fragment has been detached. This
                        // guard skips all UI work then, including dismissing PD.
                        if(isAdded() && getActivity() != null){
                            PD.dismiss();
                            try {
                                parseJSONgetCreateVideoCall(response,speedMeeting);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null){
                            PD.dismiss();
                            Toast.makeText(getActivity(),""+error,Toast.LENGTH_LONG).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "mm_videocall_create");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(speedMeeting.getId()));
                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * A non-zero error shows error_name and stops. Otherwise url_videocall and the meeting go to
     * SPCallHelp2Activity. A missing key throws JSONException, which the caller only logs, and PD
     * has already been dismissed by then.
     */
    private void parseJSONgetCreateVideoCall(String response,SpeedMeeting speedMeeting) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if(error != 0){
            Toast.makeText(getActivity(),""+error_name,Toast.LENGTH_LONG).show();
            return;
        }
        String url_videocall = jsonObject.getString("url_videocall");

        Intent intent = new Intent(getActivity(), SPCallHelp2Activity.class);
        intent.putExtra("url_videocall",url_videocall);
        intent.putExtra("meeting",speedMeeting);
        startActivity(intent);
    }

    /**
     * Strips the brackets from the exhibitor's category string and splits it on commas. For
     * example, "[3, 7]" becomes "3" and " 7", each entry is trimmed and compared with every
     * category id, and matches are added in the order of allCategories. An empty string splits to
     * one empty entry, which is skipped. A non-numeric entry throws NumberFormatException.
     */
    public void cargarCategorias() {
        allCategories.addAll(catExhibitorDAOImplem.select(eventDatabase));
        if(allCategories.size()>0){
            String categoriesText = exhibitor.getCategories().replace("[", "").replace("]", "");
            String[] categories = categoriesText.trim().split(",");
            for(CatExhibitor catExhibitor:allCategories){
                for(String equipo:categories){
                    if(!equipo.equals("")){
                        if(Integer.parseInt(equipo.trim()) == catExhibitor.getId()){
                            catExhibitors.add(catExhibitor);
                        }
                    }
                }
            }
            // catExhibitors can be empty here when none of the exhibitor's ids match, and the tag
            // list is then shown with no chips.
            tagsAdapter = new TagsExhibitorAdapter(catExhibitors, getContext());
            recyclerTags.setAdapter(tagsAdapter);
        }else{
            // Hidden only when the database holds no categories at all.
            recyclerTags.setVisibility(View.GONE);
        }
    }

    /**
     * The section starts hidden, and loadSessions' onPostExecute makes it visible only when at
     * least one session matched.
     */
    public void cargarSesiones() {
        sessions_layout.setVisibility(View.GONE);
        new ProfileExhibitor2Fragment.loadSessions().execute();
    }

    /**
     * Delegates to PreferencesApp.openUrl with the current activity, so the social links all open
     * the same way as the web button.
     */
    public void openLink(String url, String inter){
        PreferencesApp.openUrl(url, getActivity());
    }

    /**
     * Replaces the five characters that matter inside a quoted HTML attribute. For example, x"&y
     * becomes x&quot;&amp;y. A null value throws at value.length().
     */
    private static String escapeHtmlAttribute(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Returns a calendar in the default time zone and locale, set to the instant of date.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Builds the meeting-detail dialog from a meeting and its attendee. Status 0 shows the pending
     * layout: pending_layout when the sender is "me", and pending_me_layout otherwise. Status 1
     * hides the pending layouts and shows the add-to-calendar button. Any other status hides the
     * pending layouts, the accepted layout and the calendar button. The confirm button is hidden
     * in every case.
     */
    private void loadDetailPopup(SpeedMeeting speedMeeting, Attendee attendee) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.detail_meeting_floating_layout,null);
        alert.setView(view);
        alert.setCancelable(true);
        AlertDialog dialog = alert.create();


        CircleImageView image = view.findViewById(R.id.detail_meeting_image);
        TextView name = view.findViewById(R.id.detail_meeting_name);
        TextView position = view.findViewById(R.id.detail_meeting_position);
        TextView date = view.findViewById(R.id.detail_meeting_date);
        TextView hour = view.findViewById(R.id.detail_meeting_hour);
        TextView location = view.findViewById(R.id.detail_meeting_location);
        ImageView location_icon = view.findViewById(R.id.icon_location_detail_meeting);
        TextView text = view.findViewById(R.id.detail_meeting_description);
        Button admin_button = view.findViewById(R.id.detail_meeting_add_meeting);
        Button message_button = view.findViewById(R.id.detail_meeting_chat);
        Button cancel_button = view.findViewById(R.id.detail_meeting_pospone);
        Button confirm_button = view.findViewById(R.id.detail_meeting_check);
        TextView noImage = view.findViewById(R.id.noImage);

        // Four identical outlined white shapes are built, one per dialog button, each stroked and
        // coloured in the event colour.
        GradientDrawable buttonShape1 = new GradientDrawable();
        buttonShape1.setColor(getResources().getColor(R.color.white));
        buttonShape1.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        buttonShape1.setCornerRadius(3);
        admin_button.setBackground(buttonShape1);
        admin_button.setTextColor(PreferencesNorralix.getColor(getActivity()));

        GradientDrawable buttonShape2 = new GradientDrawable();
        buttonShape2.setColor(getResources().getColor(R.color.white));
        buttonShape2.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        buttonShape2.setCornerRadius(3);
        message_button.setBackground(buttonShape2);
        message_button.setTextColor(PreferencesNorralix.getColor(getActivity()));

        GradientDrawable buttonShape3 = new GradientDrawable();
        buttonShape3.setColor(getResources().getColor(R.color.white));
        buttonShape3.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        buttonShape3.setCornerRadius(3);
        cancel_button.setBackground(buttonShape3);
        cancel_button.setTextColor(PreferencesNorralix.getColor(getActivity()));

        GradientDrawable buttonShape4 = new GradientDrawable();
        buttonShape4.setColor(getResources().getColor(R.color.white));
        buttonShape4.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        buttonShape4.setCornerRadius(3);
        confirm_button.setBackground(buttonShape4);
        confirm_button.setTextColor(PreferencesNorralix.getColor(getActivity()));

        LinearLayout pending_layout = view.findViewById(R.id.detail_meeting_pending);
        LinearLayout accepted_layout = view.findViewById(R.id.detail_meeting_accepted);
        LinearLayout pending_me_layout = view.findViewById(R.id.detail_meeting_pending_me);
        LinearLayout confirm_button_me = view.findViewById(R.id.detail_meeting_confirm_button);
        LinearLayout cancel_button_me = view.findViewById(R.id.detail_meeting_decline_button);

        ImageButton close = view.findViewById(R.id.close_detail_meeting);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Same image-or-letter placeholder logic as the exhibitor logo. noImage's background must
        // be a shape drawable for the cast to succeed.
        if (!attendee.getImg(getActivity()).equals("")) {
            Picasso.get().load(attendee.getImg(getActivity())).into(image);
        }else {
            image.setVisibility(View.INVISIBLE);
            noImage.setVisibility(View.VISIBLE);
            String firstNameLetter = "";
            if (!attendee.getName(getActivity()).equals("")){
                firstNameLetter = String.valueOf(attendee.getName(getActivity()).charAt(0));
                noImage.setText(firstNameLetter);
            }else {
                noImage.setText("-");
            }
            noImage.setAlpha(0.7f);
            GradientDrawable shape2 = (GradientDrawable) noImage.getBackground();
            shape2.setColor(PreferencesNorralix.getColor(getActivity()));
            noImage.setBackground(shape2);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The image tap does nothing when messaging permission is off or the attendee has
                // id 0. Otherwise it opens the same single-attendee detail as openAttendee.
                if (!PreferencesNorralix.getPermsMessages(getActivity())) return;


                if (attendee.getId() != 0) {
                    ArrayList<Attendee> attendees = new ArrayList<>();
                    attendees.clear();
                    attendees.add(attendee);
                    Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", attendees);
                    intent.putExtra("single", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        name.setText(attendee.getName(getActivity()) + " " + attendee.getLastName(getActivity()));
        text.setText(speedMeeting.getComment());
        position.setText(attendee.getPosition(getActivity()));
        if(!speedMeeting.getTable().equals("")){
            location.setText(speedMeeting.getTable());
            location.setVisibility(View.VISIBLE);
            location_icon.setVisibility(View.VISIBLE);
        }else {
            location.setVisibility(View.GONE);
            location_icon.setVisibility(View.GONE);
        }

        if(speedMeeting.getComment().equals("")){
            text.setVisibility(View.GONE);
        }

        // Times arrive as "HH:mm:ss" and keep only hours and minutes: "09:30:00" becomes "09:30".
        // A time with no colon throws ArrayIndexOutOfBoundsException.
        String[] start_time = speedMeeting.getTimeStartLocal(getActivity()).split(":");
        String start = start_time[0] + ":" + start_time[1];

        String[] end_time = speedMeeting.getTimeEndLocal(getActivity()).split(":");
        String end = end_time[0] + ":" + end_time[1];
        // An end of "00:00:00" is read as no end time, so only the start is shown. Otherwise both
        // appear, for example "09:30 - 10:00".
        if(!speedMeeting.getTimeEndLocal(getActivity()).equals("00:00:00")){
            hour.setText(start + " - " + end);
        }else{
            hour.setText(start);
        }
        // The local date, in yyyy-MM-dd form, becomes the weekday name with its first letter
        // capitalised, then the day taken from the third dash-separated part, then the month name.
        // Spanish inserts "de" before the month. Names come from the default locale, and a parse
        // failure is logged and leaves the date text unset.
        try {
            SimpleDateFormat inFmt2 = new SimpleDateFormat("yyyy-MM-dd");
            Date dateOne = inFmt2.parse(speedMeeting.getDateLocal(getActivity()));
            SimpleDateFormat outFmt2 = new SimpleDateFormat("EEEE");
            String output2 = outFmt2.format(dateOne);
            String newStr2 = output2.substring(0, 1).toUpperCase() + output2.substring(1);
            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
            String month_name = month_date.format(dateOne);
            if(Locale.getDefault().getLanguage().equals("es")){
                date.setText(newStr2 +" " +speedMeeting.getDateLocal(getActivity()).split("-")[2]+" de " + month_name);
            }else{
                date.setText(newStr2 +" " +speedMeeting.getDateLocal(getActivity()).split("-")[2]+" " + month_name);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Records a contact interaction, then opens the chat with the same extras that openChat
        // builds.
        message_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                InteractionAPI interactionAPI = new InteractionAPI(getActivity());
                interactionAPI.exhibitorContact(exhibitor);

                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName(getActivity()));
                bundle.putString("urlImage", attendee.getImg(getActivity()));
                bundle.putSerializable("attendee",attendee);
                bundle.putString("detail","detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Pending meeting: only the message button and one of the two pending layouts stay
        // visible.
        if (speedMeeting.getStatus() == 0) {
            cancel_button.setVisibility(View.GONE);
            confirm_button.setVisibility(View.GONE);
            message_button.setVisibility(View.VISIBLE);
            accepted_layout.setVisibility(View.GONE);
            admin_button.setVisibility(View.GONE);

            if (speedMeeting.getSender().equals("me")) {
                pending_me_layout.setVisibility(View.GONE);
                pending_layout.setVisibility(View.VISIBLE);
            } else {
                pending_me_layout.setVisibility(View.VISIBLE);
                pending_layout.setVisibility(View.GONE);
            }

        } else if (speedMeeting.getStatus() == 1) {
            cancel_button.setVisibility(View.GONE);
            confirm_button.setVisibility(View.GONE);
            message_button.setVisibility(View.VISIBLE);
            pending_layout.setVisibility(View.GONE);
            accepted_layout.setVisibility(View.GONE);
            pending_me_layout.setVisibility(View.GONE);
            admin_button.setVisibility(View.VISIBLE);
            admin_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Begin is the local date plus the start time. End equals begin unless an end
                    // time other than "00:00:00" exists. If parsing fails, both keep the current
                    // time. ACTION_EDIT with the calendar event item type opens the calendar app's
                    // editor prefilled with title, description and times, and it is not an all-day
                    // event.
                    Calendar beginTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String temporal = speedMeeting.getDateLocal(getActivity()) +" "+speedMeeting.getTimeStartLocal(getActivity());
                    try {
                        Date date = simpleDateFormat.parse(temporal);
                        beginTime = toCalendar(date);
                        endTime = beginTime;
                        if(!speedMeeting.getTimeEndLocal(getActivity()).equals("00:00:00")){
                            endTime = toCalendar(simpleDateFormat.parse(speedMeeting.getDateLocal(getActivity()) +" "+speedMeeting.getTimeEndLocal(getActivity())));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.Events.TITLE, "Meeting with "+attendee.getName(getActivity())+" "+attendee.getLastName(getActivity()));
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, speedMeeting.getComment());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);

                    startActivity(intent);
                }
            });
        }else{
            pending_layout.setVisibility(View.GONE);
            accepted_layout.setVisibility(View.GONE);
            pending_me_layout.setVisibility(View.GONE);
            admin_button.setVisibility(View.GONE);

        }
        confirm_button.setVisibility(View.GONE);

        dialog.show();

    }

    //MY SPEED MEETING

    private void getMySpeedMeetingList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null){
                            try {
                                parseJSONgetMySpeedMeetingList(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null){
                            progressDialog.dismiss();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("host", String.valueOf(exhibitor.getUser()));
                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * An error code other than 0 leaves my_meetings untouched. Every key is read with a getter
     * that throws when the key is missing. The caller only logs that exception, and my_meetings
     * then holds just the entries parsed before it, with setMeetings not called.
     */
    private void parseJSONgetMySpeedMeetingList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error==0) {
            JSONArray jsonArray_results = jsonObject.getJSONArray("results");
            my_meetings.clear();
            for(int i = 0 ; i < jsonArray_results.length(); i++) {
                JSONObject jsonObject_results = jsonArray_results.getJSONObject(i);

                SpeedMeeting speedMeeting = new SpeedMeeting();

                int id = jsonObject_results.getInt("id");
                String date = jsonObject_results.getString("date");
                String time_start = jsonObject_results.getString("time_start");
                String time_end = jsonObject_results.getString("time_end");
                String comment = jsonObject_results.getString("comment");
                int status = jsonObject_results.getInt("status");
                int user = jsonObject_results.getInt("user");
                int session = jsonObject_results.getInt("session");

                String sender = jsonObject_results.getString("sender");
                String table = jsonObject_results.getString("table");

                int feedback_done = jsonObject_results.getInt("feedback_done");
                int feedback = jsonObject_results.getInt("feedback");

                // Statuses of 4 and above are folded into 1, so loadDetailPopup handles them like
                // status 1 and offers the calendar button. For example, status 5 becomes 1.
                if (status>=4){
                    status = 1;
                }

                speedMeeting.setId(id);
                speedMeeting.setDate(date);
                speedMeeting.setTime_end(time_end);
                speedMeeting.setTime_start(time_start);
                speedMeeting.setComment(comment);
                speedMeeting.setStatus(status);
                speedMeeting.setUser(user);
                speedMeeting.setSender(sender);
                speedMeeting.setTable(table);
                speedMeeting.setSession(session);
                speedMeeting.setFeedback(feedback);
                speedMeeting.setFeedback_done(feedback_done);

                my_meetings.add(speedMeeting);
            }
            // Checked because this parse can run without a members adapter, which is only created
            // when the members section is shown.
            if(membersAdapter != null){
                membersAdapter.setMeetings(my_meetings);
            }


        }
    }

    /**
     * Posts mm_set with the meeting id and option as the new status, for example 2 from
     * meetingCancel. Only those two values, plus event and token, go into the request. A network
     * error dismisses progressDialog and shows the no-internet message.
     */
    private void responseMeetings(SpeedMeeting speedMeeting, int option, int hour,Attendee attendee) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null){
                            try {
                                parseJSONresponseMeetings(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null){
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(),""+getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "mm_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(speedMeeting.getId()));
                params.put("status", String.valueOf(option));
                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * On success the meeting list is fetched again, and that reply dismisses progressDialog. A
     * server error dismisses it here and shows the same no-internet message as a network failure.
     */
    private void parseJSONresponseMeetings(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error==0) {
            getMySpeedMeetingList();
        }else{
            progressDialog.dismiss();
            Toast.makeText(getActivity(),""+getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only RESULT_OK is handled. Code 300 comes from requestMeetingLead and refetches the meetings
     * from the server. Code 100 comes from the feedback screen: the meeting with the returned id
     * gets feedback 1 locally, with no network call, and the list is pushed to the adapter. The
     * data must carry a "meeting" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            if(requestCode == 300){
                getMySpeedMeetingList();
            }else if(requestCode==100){
                SpeedMeeting speedMeeting = (SpeedMeeting)data.getSerializableExtra("meeting");
                for(SpeedMeeting s_meeting: my_meetings){
                    if(s_meeting.getId() == speedMeeting.getId()){
                        s_meeting.setFeedback(1);
                        s_meeting.setFeedback_done(s_meeting.getFeedback_done());
                    }
                }
                membersAdapter.setMeetings(my_meetings);
            }
        }
    }

    /**
     * Asks a feedback question with two buttons that both open SMFeedbackActivity for result 100.
     * The button with id button_no is labelled yes and sends state 1. The button with id
     * button_yes is labelled no and sends state 2.
     */
    public void popupFeedback(SpeedMeeting speedMeeting){

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.dialog_cancel_meeting,null);
        alert.setView(view);
        alert.setCancelable(false);
        android.app.AlertDialog dialog = alert.create();
        // The builder's setting is overridden here, so back and outside taps do dismiss the
        // dialog.
        dialog.setCancelable(true);

        ImageView image = view.findViewById(R.id.cancel_meeting_icon);
        image.setVisibility(View.GONE);
        TextView title = view.findViewById(R.id.cancel_meeting_title_text);
        title.setText(getString(R.string.feedback_title));
        TextView text = view.findViewById(R.id.cancel_meeting_text);
        text.setText("");
        ImageButton close = view.findViewById(R.id.cancel_meeting_close);
        close.setVisibility(View.GONE);

        Button button_no = view.findViewById(R.id.cancel_meeting_button_no);
        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SMFeedbackActivity.class);
                intent.putExtra("state", 1);
                intent.putExtra("meeting", speedMeeting);
                startActivityForResult(intent, 100);
                dialog.dismiss();
            }
        });

        Button button_yes = view.findViewById(R.id.cancel_meeting_button_yes);
        button_yes.setVisibility(View.VISIBLE);
        button_no.setText(getResources().getString(R.string.yes));
        button_yes.setText(getResources().getString(R.string.no));

        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SMFeedbackActivity.class);
                intent.putExtra("state", 2);
                intent.putExtra("meeting", speedMeeting);
                startActivityForResult(intent, 100);
                dialog.dismiss();
            }
        });

        // Both buttons end up with one shared outline drawable, set after these tints.
        button_yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        button_no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable button = new GradientDrawable();
        button.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        button.setCornerRadius(5);

        button_yes.setBackground(button);
        button_no.setBackground(button);
        button_no.setTextColor(PreferencesNorralix.getColor(getActivity()));
        button_yes.setTextColor(PreferencesNorralix.getColor(getActivity()));

        dialog.show();

    }



    //EXHIBITOR LEAD
    public void exhibitorGetLead(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null){
                            try {
                                parseJSONexhibitorGetLead(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null){
                            Toast.makeText(getActivity(),""+error,Toast.LENGTH_LONG).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("api_key", "YOUR_API_KEY");
                params.put("action", "get_lead_exhibitor");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("exhibitor", String.valueOf(exhibitor.getId()));
                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Result 1 sets the flag true and any other result sets it false. A non-zero error code leaves
     * the flag as it was.
     */
    private void parseJSONexhibitorGetLead(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error==0) {
            int result_json = jsonObject.getInt("result");
            privacy_confirmed = result_json == 1;
        }
    }


    /**
     * Posts add_lead_exhibitor for this exhibitor. popupLead calls it after already setting
     * privacy_confirmed, so the requested action goes ahead without waiting for this reply.
     */
    public void exhibitorAddLead(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null){
                            try {
                                parseJSONexhibitorAddLead(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null){
                            Toast.makeText(getActivity(),""+error,Toast.LENGTH_LONG).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("api_key", "YOUR_API_KEY");
                params.put("action", "add_lead_exhibitor");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("exhibitor", String.valueOf(exhibitor.getId()));
                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Success only reaffirms the flag. A failure leaves the flag true for the rest of this view,
     * because popupLead set it already.
     */
    private void parseJSONexhibitorAddLead(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error==0){
            privacy_confirmed = true;
        }
    }

    /**
     * Type selects the action run after consent: 1 opens the document, 2 the attendee profile, 3
     * the chat, and 4 the meeting request. Only the argument for that type is used, and the others
     * are blank placeholders. Close and cancel dismiss without acting.
     */
    public void popupLead(int type, Document document, Attendee attendee,ExhibitorMember exhibitorMember){

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View view = inflater.inflate(R.layout.dialog_exhibitor_lead,null);
            alert.setView(view);

            AlertDialog dialog = alert.create();

            RelativeLayout close = view.findViewById(R.id.exhibitor_lead_close);
            CheckBox checkBox = view.findViewById(R.id.exhibitor_lead_checkbox);
            TextView text = view.findViewById(R.id.exhibitor_lead_checkbox_text);
            TextView cancel = view.findViewById(R.id.exhibitor_lead_cancel);
            TextView confirm = view.findViewById(R.id.exhibitor_lead_confirm);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            GradientDrawable button_shape = new GradientDrawable();
            button_shape.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            button_shape.setCornerRadius(3);
            button_shape.setColor(Color.WHITE);
            cancel.setBackground(button_shape);
            cancel.setTextColor(PreferencesNorralix.getColor(getActivity()));

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            GradientDrawable button_shape2 = new GradientDrawable();
            button_shape2.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            button_shape2.setCornerRadius(3);
            button_shape2.setColor(PreferencesNorralix.getColor(getActivity()));

            confirm.setBackground(button_shape2);
            confirm.setTextColor(Color.WHITE);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the checkbox ticked, confirm does nothing and the dialog stays open.
                    // With it ticked, the flag is set before the request is sent, so later taps
                    // skip the popup.
                    if (checkBox.isChecked()) {

                        privacy_confirmed = true;
                        dialog.dismiss();

                        exhibitorAddLead();

                        if (type == 1){
                            openDocument(document);
                        }else if(type == 2){
                            openAttendee(attendee);
                        }else if(type == 3){
                            openChat(attendee);
                        }else if(type == 4){
                            requestMeetingLead(exhibitorMember);
                        }
                    }
                }
            });



            // With no policy URL, the text is a localized string with "$exhibitor" replaced by the
            // exhibitor's name. Otherwise "$privacy" in another localized string is replaced by an
            // anchor to the policy URL, wrapped in a 15px span, and rendered as tappable HTML.
            if (exhibitor.getPrivacy_policy().equals("")){
                text.setText(getActivity().getString(R.string.exhibitor_lead_privacy_1).replace("$exhibitor",exhibitor.getName()));
            }else{
                text.setMovementMethod(LinkMovementMethod.getInstance());
                String privacyLink = "<a href=\"" + exhibitor.getPrivacy_policy() + "\">" + getActivity().getResources().getString(R.string.join_privacy_text2) + "</a>";
                String originalText = "<span style=\"font-size: 15px; \"> " + getActivity().getResources().getString(R.string.exhibitor_lead_privacy_2) + " </span>";
                originalText = originalText.replace("$privacy", privacyLink);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    text.setText(Html.fromHtml(originalText,Html.FROM_HTML_MODE_LEGACY));
                } else {
                    text.setText(Html.fromHtml(originalText));
                }
            }

        dialog.show();

    }

    //Open lead

    void openDocument(Document document){

        // The interaction is recorded on every call, before either path and whether or not the
        // document later opens.
        InteractionAPI interactionAPI = new InteractionAPI(getActivity());
        interactionAPI.exhibitorDocument(exhibitor,document);

        // A document without a description opens its file URL at once. Otherwise a bottom sheet
        // shows the name and description, and its button opens the file. An opening failure is
        // shown to the user, and the click is counted only once a viewer has been started.
        if (document.getDesc().equals("")) {
            try {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(document.getFile()));
                startActivity(browse);
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), document.getId());
                accesPageAPI.addClickDoc();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Unable to open this document", Toast.LENGTH_SHORT).show();
            }
        }else{
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
            View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_layout_exhibitor_document, null);
            bottomSheetDialog.setContentView(sheetView);
            bottomSheetDialog.show();

            TextView name = sheetView.findViewById(R.id.bottom_sheet_doc_name);
            TextView desc = sheetView.findViewById(R.id.bottom_sheet_doc_desc);
            LinearLayout button = sheetView.findViewById(R.id.bottom_sheet_doc_button);
            // This view is looked up in the sheet's own layout, so it is the sheet's title and not
            // the fragment's documents title, even though the id names match.
            TextView tituloDocumento = sheetView.findViewById(R.id.item_exhibitor_docs_title);
            tituloDocumento.setTextColor(PreferencesNorralix.getColor(getActivity()));

            name.setText(document.getName());
            desc.setText(document.getDesc());

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(document.getFile()));
                        startActivity(browse);
                        AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), document.getId());
                        accesPageAPI.addClickDoc();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Unable to open this document", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * DetailAttendeeActivity receives a one-element list with index 0 and single set to 1. The
     * empty bundle adds no extras.
     */
    void openAttendee(Attendee attendee){
        ArrayList<Attendee> attendees = new ArrayList<>();
        attendees.add(attendee);
        Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
        Bundle bundle2 = new Bundle();
        intent.putExtra("indexAttendee", 0);
        intent.putExtra("listaAttendees", attendees);
        intent.putExtra("single", 1);
        intent.putExtras(bundle2);
        startActivity(intent);
    }

    /**
     * The chat screen receives the attendee's id, name, image URL, the serialized attendee and a
     * "detail" marker.
     */
    void openChat(Attendee attendee){
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("idUser", attendee.getId());
        bundle.putString("name", attendee.getName(getActivity()));
        bundle.putString("urlImage", attendee.getImg(getActivity()));
        bundle.putSerializable("attendee",attendee);
        bundle.putString("detail","detailActivity");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Type 1 is started for result 300, and onActivityResult then refetches the meeting list on
     * RESULT_OK. The member's user string must be numeric.
     */
    void requestMeetingLead(ExhibitorMember exhibitorMember){
        Intent intent = new Intent(getActivity(), ExhibitorSessionActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("host",Integer.parseInt(exhibitorMember.getUser()));
        startActivityForResult(intent, 300);
    }


    /**
     * Matches the exhibitor's comma-separated session ids against every agenda read from the
     * database, in the background. Entries are compared as-is without trimming, so "12,15" matches
     * agendas 12 and 15. The break adds each agenda at most once even when its id repeats in the
     * string, and results follow database order.
     */
    private class loadSessions extends AsyncTask<String,String, ArrayList<Agenda>> {
        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {
            ArrayList<Agenda> agendas = new ArrayList<>();
            String[] sessionsArray = exhibitor.getSessions().split(",");

            ArrayList<Agenda> allA = agendaDAOImplem.select(eventDatabase);
            for (Agenda agenda : allA) {
                for (String equipo : sessionsArray) {
                    if (String.valueOf(agenda.getId()).equals(equipo)) {
                        agendas.add(agenda);
                        break;
                    }
                }
            }
            return agendas;
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> agendas) {
            super.onPostExecute(agendas);
            // The fragment may have been detached while the task ran, and this guard skips the UI
            // work then.
            if (isAdded() && getActivity() != null) {

                ExhibitorAgendaAdapter sessionsAdapter = new ExhibitorAgendaAdapter(agendas, getActivity(), new ExhibitorAgendaAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Agenda filtered_agenda) {
                        Intent intent = new Intent(getActivity(), AgendaDetailStreamActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("agenda", filtered_agenda);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        // Records an interaction for the tapped agenda's id after starting its
                        // stream detail screen.
                        AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 5);
                        accesPageAPI.addInteractionContent(filtered_agenda.getId());

                    }
                });

                sessions_recycler.setAdapter(sessionsAdapter);
                sessions_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                sessions_recycler.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
                // The section is made visible only when at least one session matched, so with no
                // matches it stays hidden as cargarSesiones left it.
                if (agendas.size() > 0) {
                    sessions_layout.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Handles fullscreen video from the embedded player. onShowCustomView lays the player's view
     * over the whole window and saves the previous system UI flags and orientation.
     * onHideCustomView removes that view, restores both saved values and tells the player it was
     * hidden.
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
            // No poster is returned while no fullscreen view is active. Otherwise a bitmap is
            // decoded from a fixed resource id.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        /**
         * The decor view is the window's root FrameLayout, which is why the cast holds.
         * mCustomViewCallback is cleared after use, so a second hide without a show in between
         * throws NullPointerException.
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
            // A show request that arrives while a view is already fullscreen hides the current one
            // instead of replacing it.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The system UI flags and orientation are saved before they change, so
            // onHideCustomView can restore them exactly.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            // immersive fullscreen while the video is shown
            getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

}
