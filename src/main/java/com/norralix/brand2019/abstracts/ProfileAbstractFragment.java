/*
 * Shows one abstract record from the local event database as a profile screen, selected by the id
 * given to newInstance. The screen holds the description, stand, contact links, an optional
 * embedded video, documents, category tags and the owner's contact card. onCreateView binds every
 * view first. Unless networking mode 2 is set, it then starts a chain of POST requests on the
 * shared Volley queue: sessions first, then either the owner's full meeting list or the viewer's
 * single meeting. Those callbacks fill e_sessions, admin_meetings and my_meetings, which click
 * listeners read later, always taking entry 0 of my_meetings. Results from the session picker
 * (request 300) and the feedback screen (request 100) come back through onActivityResult, which
 * refetches or patches the shown meeting.
 */
package com.norralix.brand2019.abstracts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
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
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.SMFeedbackActivity;
import com.norralix.brand2019.SpeedMeetings.SPCallHelp2Activity;
import com.norralix.brand2019.SpeedMeetings.SPSession;
import com.norralix.brand2019.SpeedMeetings.SpeedMeeting;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.documents.DocumentsDAOImplem;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.documents.doc.DocumentViewModel;
import com.norralix.brand2019.exhibitor.ExhibitorDocumentsAdapter;
import com.norralix.brand2019.exhibitor2.ExhibitorSessionActivity;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAbstractFragment extends Fragment {
    /**
     * Id of the abstract to show, read from the arguments in onCreate; it stays 0 when no
     * arguments were set.
     */
    private int idExhibitor;
    private RecyclerView recyclerTags, recyclerViewDocs;
    private FlexboxLayoutManager lManager;
    /**
     * allCategories holds every category in the database. catExhibitors holds the subset whose ids
     * appear in the abstract's category string, and it is what the tag row shows.
     */
    private ArrayList<CatAbstract> allCategories, catExhibitors;
    /**
     * Backing list for the documents adapter, cleared and refilled from the abstract in
     * onCreateView.
     */
    private ArrayList<Document> documentArrayList;

    private TagsAbstractAdapter tagsAdapter;

    private EventDatabase eventDatabase;

    private DAOFactory daoFactory;
    private CatAbstractDAOImplem catExhibitorDAOImplem;
    private AbstractDAOImplem exhibitorDAOImplem;
    private DocumentsDAOImplem documentsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * Loaded once in onCreateView. Nearly every listener, request builder and callback reads it
     * later, so it must be set before any of them run.
     */
    private Abstract exhibitor;

    private TextView name, stand, desc, titleDesc, titleDocs, titleContact;
    private ImageView logo, mail, linkedin, twitter, facebook, instagram;
    private RelativeLayout web, phone;
    private ConstraintLayout contact_layout, documents_layout;
    private ImageView user_image;
    private TextView user_name, user_position, user_company, user_mail;

    private DocumentViewModel documentViewModel;

    private Button ask_meeting_button, show_meetings_button, open_chat_button;
    private CardView ask_meeting_card, show_meetings_card;
    /**
     * Indeterminate and non-cancellable, so the back key can't close it; both callbacks of
     * responseMeetings dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * Sessions of the abstract's owner, replaced only when a session reply has error 0. Its size
     * decides whether the ask-meeting card may appear, and the whole list is passed to the session
     * picker.
     */
    private ArrayList<SPSession> e_sessions = new ArrayList<>();
    /**
     * Meetings shown to the owner, refilled only on a reply with error 0. While it is empty, the
     * show-meetings button ignores taps.
     */
    private ArrayList<SpeedMeeting> admin_meetings = new ArrayList<>();
    /**
     * The viewer's meeting with this owner. It holds zero or one entry, because the reply carries
     * a single result object, and every my_meeting_* listener uses index 0.
     */
    private ArrayList<SpeedMeeting> my_meetings = new ArrayList<>();

    private LinearLayout my_meeting_layout;

    private TextView my_meeting_feedback, my_meeting_cancel, my_meeting_cancel_2, my_meeting_header, my_meeting_date, my_meeting_hour, my_meeting_call, my_meeting_feedback_done;

    private WebView exhibitor_video;
    private CardView video_layout;
    /**
     * Event-wide settings row. Its stand-meetings flag, together with the abstract's meetings
     * flag, decides whether the session request is sent.
     */
    private Meetmap meetmap;

    /**
     * Non-cancellable dialog shown while a video call is created; either callback of
     * createVideoCall dismisses it.
     */
    private ProgressDialog PD;

    private LinearLayout networking_layout;

    /**
     * Stores the id in the arguments bundle under "idExhibitor" so onCreate can read it back.
     * Arguments survive when the system re-creates the fragment, unlike constructor parameters.
     */
    public static ProfileAbstractFragment newInstance(int idExhibitor) {
        ProfileAbstractFragment fragment = new ProfileAbstractFragment();
        Bundle args = new Bundle();
        args.putInt("idExhibitor", idExhibitor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HEEEEY", "onCreate: ");

        // Without arguments idExhibitor keeps its default 0, and the abstract lookup in
        // onCreateView then runs with id 0.
        if (getArguments() != null) {
            idExhibitor = getArguments().getInt("idExhibitor", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContacto = inflater.inflate(R.layout.fragment_profile_abstract, container, false);

        // Only responseMeetings' callbacks dismiss this dialog; indeterminate mode shows a spinner
        // instead of a percentage.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // Scoped to this fragment, so the same instance is handed back after a configuration
        // change of this fragment.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        my_meeting_feedback = viewContacto.findViewById(R.id.exhibitor_my_meeting_feedback);
        my_meeting_feedback_done = viewContacto.findViewById(R.id.exhibitor_my_meeting_feedback_done);
        my_meeting_cancel = viewContacto.findViewById(R.id.exhibitor_my_meeting_cancel);
        my_meeting_cancel_2 = viewContacto.findViewById(R.id.exhibitor_my_meeting_cancel_2);
        my_meeting_call = viewContacto.findViewById(R.id.exhibitor_my_meeting_call);

        my_meeting_header = viewContacto.findViewById(R.id.exhibitor_my_meeting_header);
        my_meeting_date = viewContacto.findViewById(R.id.exhibitor_my_meeting_date);
        my_meeting_hour = viewContacto.findViewById(R.id.exhibitor_my_meeting_hour);

        my_meeting_layout = viewContacto.findViewById(R.id.exhibitor_my_meeting_layout);

        networking_layout = viewContacto.findViewById(R.id.exhibitor_networking_layout);

        // Both start hidden. The getMySpeedMeetingList callback and the networking-mode check
        // further down decide whether they appear.
        my_meeting_layout.setVisibility(View.GONE);
        networking_layout.setVisibility(View.GONE);

        user_image = viewContacto.findViewById(R.id.itemImageContactAdapter);
        user_name = viewContacto.findViewById(R.id.itemNameContactAttendee);
        user_position  = viewContacto.findViewById(R.id.itemPositionContact);
        user_company = viewContacto.findViewById(R.id.itemCompanyContact);
        user_mail = viewContacto.findViewById(R.id.itemMailContact);

        name = viewContacto.findViewById(R.id.item_exhibitor_name);
        stand = viewContacto.findViewById(R.id.item_exhibitor_stand);
        logo = viewContacto.findViewById(R.id.item_exhibitor_logo);

        phone = viewContacto.findViewById(R.id.item_exhibitor_phone);
        mail = viewContacto.findViewById(R.id.item_exhibitor_email);
        linkedin = viewContacto.findViewById(R.id.item_exhibitor_linkedin);
        twitter = viewContacto.findViewById(R.id.item_exhibitor_twitter);
        facebook = viewContacto.findViewById(R.id.item_exhibitor_facebook);
        instagram = viewContacto.findViewById(R.id.item_exhibitor_instagram);
        web = viewContacto.findViewById(R.id.item_exhibitor_web);

        desc = viewContacto.findViewById(R.id.item_exhibitor_desc);
        titleDesc = viewContacto.findViewById(R.id.item_exhibitor_desc_title);
        recyclerViewDocs = viewContacto.findViewById(R.id.item_exhibitor_recycler_docs);
        titleContact = viewContacto.findViewById(R.id.item_exhibitor_contact_title);
        titleDocs = viewContacto.findViewById(R.id.item_exhibitor_docs_title);

        ask_meeting_button = viewContacto.findViewById(R.id.exhibitor_ask_meeting_button);
        ask_meeting_card = viewContacto.findViewById(R.id.exhibitor_ask_meeting_card);

        show_meetings_card = viewContacto.findViewById(R.id.exhibitor_show_meeting_card);
        show_meetings_button = viewContacto.findViewById(R.id.exhibitor_show_meeting_button);

        open_chat_button = viewContacto.findViewById(R.id.exhibitor_open_chat_button);

        // The meeting cards and the chat button start hidden. Only the chat flag, networking mode
        // and the network replies turn them on later.
        ask_meeting_card.setVisibility(View.GONE);
        show_meetings_card.setVisibility(View.GONE);

        open_chat_button.setVisibility(View.GONE);

        video_layout = viewContacto.findViewById(R.id.item_exhibitor_video_layout);

        contact_layout = viewContacto.findViewById(R.id.item_exhibitor_contact_layout);
        documents_layout = viewContacto.findViewById(R.id.item_exhibitor_documents_layout);

        exhibitor_video = viewContacto.findViewById(R.id.item_exhibitor_video);

        // One rounded drawable filled and stroked with the event color. It serves as the
        // background of both the web and phone buttons, so any later change to it shows on both.
        GradientDrawable gradientPhone = new GradientDrawable();
        gradientPhone.setCornerRadius(100);
        gradientPhone.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        gradientPhone.setColor(PreferencesNorralix.getColor(getActivity()));
        web.setBackground(gradientPhone);

        phone.setBackground(gradientPhone);

        recyclerTags = viewContacto.findViewById(R.id.detail_exhibitor_recycler_tags);
        // Tags are laid out in a row starting at the left edge.
        lManager = new FlexboxLayoutManager(getContext());
        lManager.setFlexDirection(FlexDirection.ROW);
        lManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerTags.setLayoutManager(lManager);

        allCategories = new ArrayList<>();
        catExhibitors = new ArrayList<>();
        documentArrayList = new ArrayList<>();

        // Every DAO lookup below reads from this one database instance.
        eventDatabase = EventDatabase.getInstance(getContext());

        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createAbstractDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatAbstractDAOImplem();
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        MeetmapDAOImplem meetmapDAOImplem = daoFactory.createMeetmapDAO();

        // Looked up by the event id kept in preferences. Only its stand-meetings flag is read,
        // further down.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        // Every field tested below is compared with equals(""), so each one is expected to be a
        // non-null string. An empty string means the section is absent.
        exhibitor = exhibitorDAOImplem.selectAbstract(eventDatabase, idExhibitor);

        // DESCRIPTION
        if (exhibitor.getDescription().equals("")) {
            // An empty description hides both the text and its heading.
            desc.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);

        } else {
            desc.setText(exhibitor.getDescription());
            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
        }

        // Stand
        if (exhibitor.getStand().equals("")) {
            // When the stand is empty the view is hidden, so the "-" text shows only if something
            // makes the view visible again.
            stand.setVisibility(View.GONE);
            stand.setText("-");
        } else {
            stand.setVisibility(View.VISIBLE);
            stand.setText(exhibitor.getStand());

        }


        // Name
        name.setText(exhibitor.getName());

        // Logo
        logo.setVisibility(View.GONE);


        // Web
        if (exhibitor.getWeb().equals("")) {
            web.setVisibility(View.GONE);
        } else {
            web.setVisibility(View.VISIBLE);
            // The listener reads exhibitor at click time, so the URL is whatever the field holds
            // when the user taps.
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreferencesApp.openUrl(exhibitor.getWeb(), getActivity());
                }
            });
        }

        // Teléfono
        if (exhibitor.getPhone().equals("")) {
            phone.setVisibility(View.GONE);
        } else {
            phone.setVisibility(View.VISIBLE);
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and needs no call
                    // permission, unlike ACTION_CALL; the user still has to press call.
                    Intent sendIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + exhibitor.getPhone()));
                    startActivity(sendIntent);
                }
            });
        }

        // LinkedIn
        if (exhibitor.getLinkedin().equals("")) {
            linkedin.setVisibility(View.GONE);
        } else {
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The platform label is passed along, but openLink sends every link through
                    // PreferencesApp.openUrl the same way.
                    openLink(exhibitor.getLinkedin(), "linkedin");

                }
            });
        }

        // Mail
        mail.setVisibility(View.GONE);

        // Twitter
        if (exhibitor.getTwitter().equals("")) {
            twitter.setVisibility(View.GONE);
        } else {
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getTwitter(), "twitter");

                }
            });
        }

        // Instagram
        if (exhibitor.getInstagram().equals("")) {
            instagram.setVisibility(View.GONE);
        } else {
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getInstagram(), "instagram");

                }
            });
        }

        // Facebook
        if (exhibitor.getFacebook().equals("")) {
            facebook.setVisibility(View.GONE);
        } else {
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(exhibitor.getFacebook(), "facebook");

                }
            });
        }

        // Link de Vídeo
        exhibitor_video.setWebChromeClient(new ChromeClient());

        // These settings apply to every video.
        WebSettings webSettings = exhibitor_video.getSettings();
        // The YouTube and Vimeo embed players run as scripts inside the iframe, so JavaScript and
        // DOM storage are turned on before any markup loads.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);

        // The video card appears only when the video flag is 1 and a video value is present; in
        // every other case the whole card is hidden.
        if (exhibitor.getVideo_activated() == 1 && !exhibitor.getVideo().equals("")) {
            video_layout.setVisibility(View.VISIBLE);
            String urly;

            // The value is HTML-escaped before it goes into the src attribute, so a quote or angle
            // bracket can't close the attribute early; for example, a&b becomes a&amp;b. For
            // YouTube and Vimeo the value is an id appended to the player path, and for any other
            // platform it is used as the full source.
            String video = TextUtils.htmlEncode(exhibitor.getVideo());
            if (exhibitor.getVideo_platform().equals("youtube")) {
                urly = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/" + video + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                // A null base URL loads the markup as standalone data, and the iframe then fetches
                // the player from its own host.
                exhibitor_video.loadDataWithBaseURL(null, urly, "text/html", "utf-8", null);
            } else if (exhibitor.getVideo_platform().equals("vimeo")) {
                urly = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/" + video + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                exhibitor_video.loadDataWithBaseURL(null, urly, "text/html", "utf-8", null);
            } else {
                urly = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + video + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                exhibitor_video.loadDataWithBaseURL(null, urly, "text/html", "utf-8", null);
            }
        } else {
            video_layout.setVisibility(View.GONE);
        }


        // The documents list shows only when the documents flag is 1 and at least one document
        // exists; otherwise the whole block is hidden.
        documentArrayList.clear();
        documentArrayList.addAll(exhibitor.getDocumentsArrayList());
        if(exhibitor.getDocs_activated() == 1 && documentArrayList.size() > 0) {
            documents_layout.setVisibility(View.VISIBLE);
            titleDocs.setTextColor(PreferencesNorralix.getColor(getContext()));
            // A row click is passed to the listener below, which chooses between opening the file
            // at once and showing its details first.
            ExhibitorDocumentsAdapter exhibitorDocumentsAdapter = new ExhibitorDocumentsAdapter(getActivity(), documentArrayList, new ExhibitorDocumentsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Document document) {
                    // An empty description opens the file at once. Otherwise a bottom sheet shows
                    // the name and description, and its button opens the file. In both paths the
                    // click is recorded only when the file was opened; if no app can open the URI,
                    // the error is shown instead.
                    if(document.getDesc().equals("")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(document.getFile()));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "" + e, Toast.LENGTH_LONG).show();
                            return;
                        }

                        new AccesPageAPI(getActivity(), document.getId()).addClickDoc();
                    } else {
                        final BottomSheetDialog bottomSheetDialog;
                        bottomSheetDialog = new BottomSheetDialog(getActivity());
                        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_layout_exhibitor_document, null);
                        bottomSheetDialog.setContentView(bottomSheetView);
                        // The sheet is shown before its texts are set. The texts still appear
                        // because they belong to the same view tree already on screen.
                        bottomSheetDialog.show();

                        TextView bottom_sheet_doc_name = bottomSheetView.findViewById(R.id.bottom_sheet_doc_name);
                        TextView bottom_sheet_doc_desc = bottomSheetView.findViewById(R.id.bottom_sheet_doc_desc);
                        LinearLayout bottom_sheet_doc_button = bottomSheetView.findViewById(R.id.bottom_sheet_doc_button);

                        TextView item_exhibitor_docs_title = bottomSheetView.findViewById(R.id.item_exhibitor_docs_title);
                        item_exhibitor_docs_title.setTextColor(PreferencesNorralix.getColor(getActivity()));

                        bottom_sheet_doc_name.setText(document.getName());
                        bottom_sheet_doc_desc.setText(document.getDesc());
                        bottom_sheet_doc_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(document.getFile()));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "" + e, Toast.LENGTH_LONG).show();
                                    return;
                                }

                                new AccesPageAPI(getActivity(), document.getId()).addClickDoc();
                            }
                        });
                    }

                }
            });

            recyclerViewDocs.setAdapter(exhibitorDocumentsAdapter);
            recyclerViewDocs.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            documents_layout.setVisibility(View.GONE);
        }


        // The owner's attendee row, looked up by the abstract's user id. Below, id 0 is treated as
        // no local match, and the card is only filled when the id is non-zero.
        Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, exhibitor.getUser());

        // The chat button follows the abstract's chat flag here. Networking mode 2 hides it again
        // further down, whatever the flag says.
        if (exhibitor.getChat_activated() == 1) {
            open_chat_button.setVisibility(View.VISIBLE);
        } else {
            open_chat_button.setVisibility(View.GONE);
        }

            // Outlined style: the border and text use the event color and there is no fill.
            GradientDrawable gradientChat = new GradientDrawable();
            gradientChat.setCornerRadius(1);
            gradientChat.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            open_chat_button.setTextColor(PreferencesNorralix.getColor(getActivity()));
            open_chat_button.setBackground(gradientChat);

        // The contact card is only filled for abstracts owned by someone other than the current
        // user. PreferencesNorralix.getId is parsed with Integer.valueOf, which throws
        // NumberFormatException on a non-numeric id. The Integer is unboxed, so this compares
        // numbers, not references.
        if (exhibitor.getUser() != Integer.valueOf(PreferencesNorralix.getId(getActivity()))) {
            // The card is kept only when the abstract allows chat or meetings and the owner exists
            // locally. Every other branch hides it.
            if (exhibitor.getChat_activated() == 1 || (exhibitor.getMeetings_activated() == 1)) {
                if (user.getId() != 0) {
                    // The photo comes from the attendee row, while the name, position, company and
                    // mail come from the abstract's own copy of the owner's details.
                    String urlImage = user.getImg(getActivity());

                    // Picasso is not called for an empty URL, so the image view keeps what the
                    // layout gives it.
                    if (!urlImage.equals("")) {
                        Picasso.get().load(user.getImg(getActivity())).into(user_image);
                    }

                    user_name.setText(exhibitor.getUser_name() + " " + exhibitor.getUser_lastname());
                    user_position.setText(exhibitor.getUser_position());
                    user_company.setText(exhibitor.getUser_company());
                    user_mail.setText(exhibitor.getUser_mail());

                    titleContact.setTextColor(PreferencesNorralix.getColor(getContext()));

                    // With the networking module off and networking mode 2 the card is hidden. Its
                    // listeners are still attached below.
                    if (!PreferencesNorralix.getNetworkingModule(getActivity())) {
                        if (PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {
                            contact_layout.setVisibility(View.GONE);
                        }
                    }

                    contact_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without message permission the tap does nothing.
                            if(!PreferencesNorralix.getPermsMessages(getActivity())) {
                                return;
                            }

                            // DetailAttendeeActivity receives a list and a start index. A one-item
                            // list at index 0, with "single" set to 1, opens just this owner.
                            List<Attendee> lista = new ArrayList<>();
                            lista.clear();
                            lista.add(user);

                            Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                            Bundle mBundle = new Bundle();
                            intent.putExtra("indexAttendee", 0);
                            intent.putExtra("listaAttendees", (Serializable) lista);
                            intent.putExtra("single", 1);
                            intent.putExtras(mBundle);
                            startActivity(intent);
                        }
                    });

                    // openChat checks the chat flag and the networking mode again when tapped, so
                    // a later change to either still applies.
                    open_chat_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openChat(user);
                        }
                    });
                } else
                    contact_layout.setVisibility(View.GONE);
            } else {
                contact_layout.setVisibility(View.GONE);
            }
        } else {
            contact_layout.setVisibility(View.GONE);
        }

        ask_meeting_button.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        ask_meeting_card.setVisibility(View.GONE);

        // Opens the session picker as type 1 with the loaded sessions and the host id. Request
        // code 300 returns to onActivityResult, which refetches the viewer's meeting on RESULT_OK.
        ask_meeting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ExhibitorSessionActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("sessions",e_sessions);
                intent.putExtra("host",exhibitor.getUser());
                startActivityForResult(intent,300);
            }
        });

        show_meetings_button.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        show_meetings_card.setVisibility(View.GONE);
        show_meetings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the owner has no meetings; the getAdminSpeedMeetingList
                // callback dims the button in that case.
                if (admin_meetings.size() == 0) {
                    return;
                }
                // Type 2 opens the same screen for the owner. It is started without a result code,
                // so nothing here refreshes when it closes.
                Intent intent = new Intent(getActivity(), ExhibitorSessionActivity.class);
                intent.putExtra("type",2);
                intent.putExtra("sessions",e_sessions);
                intent.putExtra("host",exhibitor.getUser());
                startActivity(intent);
            }
        });

        // Fills the tag row from the local category table; this needs recyclerTags and the
        // abstract, both set above.
        cargarCategorias();

        // Networking mode 2 shows the networking notice, hides chat and sends no meeting request.
        // In any other mode the session request is sent only when both the abstract and the event
        // allow stand meetings.
        if (PreferencesNorralix.getNetworkingActivated(getContext()) == 2) {
            networking_layout.setVisibility(View.VISIBLE);

            open_chat_button.setVisibility(View.GONE);
        }
        else {
            networking_layout.setVisibility(View.GONE);

            if (exhibitor.getMeetings_activated() == 1 && meetmap.getMeetings_stand_activated() == 1) {
                getSpeedMeetingSessions();
            }
        }

        // The listeners below read my_meetings when tapped. Before the getMySpeedMeetingList reply
        // arrives the list is empty, so each tap does nothing.
        my_meeting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(my_meetings.size() > 0) {
                    SpeedMeeting speedMeeting = my_meetings.get(0);

                    Attendee contact = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser());

                    // The detail popup opens only when the other party exists locally, that is,
                    // when the id is not 0.
                    if(contact.getId() != 0)
                        loadDetailPopup(speedMeeting, contact);
                }
            }
        });

        my_meeting_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(my_meetings.size() > 0) {
                    SpeedMeeting speedMeeting = my_meetings.get(0);
                    Attendee attendee_selected = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser());
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setMessage(getString(R.string.cancel_meeting_title) + " " + attendee_selected.getName(getActivity()) + " " + attendee_selected.getLastName(getActivity()) + " ?");
                    // Yes sends status 2 for this meeting through responseMeetings. On success the
                    // meeting is removed locally and the ask card can come back.
                    alertDialog.setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> responseMeetings(speedMeeting, 2, 0, attendee_selected));
                    alertDialog.setNegativeButton(getResources().getString(R.string.no), (dialogInterface, i) -> {});
                    alertDialog.show();
                }
            }
        });

        my_meeting_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(my_meetings.size() > 0) {
                    // PD is created at the end of this method, before any tap can reach this
                    // listener.
                    PD.show();
                    createVideoCall(my_meetings.get(0));
                }

            }
        });

        my_meeting_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(my_meetings.size() > 0) {
                    SpeedMeeting speedMeeting = my_meetings.get(0);
                    popupFeedback(speedMeeting);
                }

            }
        });

        // Built last. Only the call listener above uses it, and that listener can't run until the
        // view has been returned and shown.
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Uniendose a la videollamada");
        PD.setCancelable(false);

        return viewContacto;
    }

    /**
     * Posts an mm_videocall_create request with the event, token and meeting id. Both callbacks
     * return early once the fragment is detached, so no UI is touched after it leaves; otherwise
     * they dismiss PD, which the caller showed.
     */
    public void createVideoCall(SpeedMeeting speedMeeting) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if ((!isAdded()) || (getActivity() == null)) return;
                        PD.dismiss();

                        try {
                            // A reply that isn't valid JSON is only printed. PD is already
                            // dismissed at this point, so the screen is not left blocked.
                            parseJSONgetCreateVideoCall(s, speedMeeting);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if ((!isAdded()) || (getActivity() == null)) return;
                        PD.dismiss();

                        Toast.makeText(getActivity(), "" + volleyError, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so these values are read
                // at send time, not when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_videocall_create");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(speedMeeting.getId()));
                return params;
            }
        };

        // The shared queue runs the request off the main thread and delivers both callbacks back
        // on the main thread.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * An error reply shows its error_name and opens no screen.
     */
    private void parseJSONgetCreateVideoCall(String response, SpeedMeeting speedMeeting) throws JSONException {
        // error and error_name must both be present, or getInt and getString throw a JSONException
        // that the response callback catches and prints.
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error != 0) {
            Toast.makeText(getActivity(), "" + error_name, Toast.LENGTH_LONG).show();
            return;
        }

        // url_videocall is read only when error is 0; if it is missing, a JSONException is thrown
        // and no screen opens.
        String url_videocall = jsonObject.getString("url_videocall");

        // The meeting travels as a Serializable extra, the same form in which onActivityResult
        // reads a meeting back.
        Intent intent = new Intent(getActivity(), SPCallHelp2Activity.class);
        intent.putExtra("url_videocall", url_videocall);
        intent.putExtra("meeting", speedMeeting);
        startActivity(intent);
    }

    /**
     * Does nothing when the chat flag is 0. In networking mode 2 it shows a non-cancellable notice
     * whose only button closes it. Otherwise it opens MessageActivity for the owner's id, with the
     * attendee's name, image and the whole Attendee as a Serializable.
     */
    public void openChat(Attendee user) {
        if(exhibitor.getChat_activated() == 0)
            return;

        if (PreferencesNorralix.getNetworkingActivated(getContext()) == 2) {
            android.app.AlertDialog.Builder builder;
            builder = new android.app.AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.networking_title))
                    .setMessage(getString(R.string.networking_desc))
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return;
        }


        Intent intent;
        String name;

        // The id comes from the abstract, not from the attendee argument. The two match because
        // the card's attendee was looked up by this same id.
        int idUser = exhibitor.getUser();
        name = user.getName(getActivity());

        intent = new Intent(getActivity(), MessageActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("idUser", idUser);
        mBundle.putString("name", name);
        mBundle.putString("urlImage", user.getImg(getActivity()));
        mBundle.putSerializable("attendee", user);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /***
     * Carga las categorías del abstract en el listado de tags
     */
    public void cargarCategorias() {
        // Appends without clearing. onCreateView creates both lists fresh right before calling
        // this, so each view starts empty.
        allCategories.addAll(catExhibitorDAOImplem.select(eventDatabase));

        if (allCategories.size() > 0) {
            // The category field is a bracketed list of ids. For example, "[3, 12]" loses its
            // brackets to become "3, 12" and then splits on commas into "3" and " 12"; each part
            // is trimmed before it is parsed.
            String categories = exhibitor.getCategories().replace("[", "").replace("]", "");

            String[] parts = categories.trim().split(",");

            for (CatAbstract itemOne : allCategories) {
                for(String part : parts) {
                    // Empty parts are skipped, so "[]" gives no tags, while a part that is not
                    // numeric throws NumberFormatException. Tags come out in allCategories order,
                    // not string order: with categories 3 then 12, "[12,3]" still shows 3 first.
                    // An id repeated in the string adds its category twice.
                    if (!part.equals("") && Integer.parseInt(part.trim()) == itemOne.getId()) {
                        catExhibitors.add(itemOne);
                    }
                }
            }

            tagsAdapter = new TagsAbstractAdapter(catExhibitors, getContext());
            recyclerTags.setAdapter(tagsAdapter);

        } else {
            // The tag row is hidden only when the database has no categories at all. If categories
            // exist but none match, an empty adapter is set and the row stays visible.
            recyclerTags.setVisibility(View.GONE);
        }
    }

    /**
     * Handles full-screen video from the embedded player. onShowCustomView lays the player's view
     * over the window's decor view and saves the UI flags and requested orientation.
     * onHideCustomView puts both back and tells WebView the custom view is gone.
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
            // No poster is given while nothing is in full screen, so WebView uses its own default.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        public void onHideCustomView()
        {
            ((FrameLayout)getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback)
        {
            // A second show request while one is already active closes the current view instead of
            // stacking another one.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // Saved so onHideCustomView can put the window's flags and orientation back exactly as
            // they were.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    /**
     * The link is handed to PreferencesApp.openUrl unchanged; the type argument is not read.
     */
    public void openLink(String link, String type) {
        String urly = link;

        PreferencesApp.openUrl(urly, getActivity());
    }

    /**
     * Requests the owner's meeting sessions, using the multi-role action when that preference is
     * set. The success callback parses the sessions and starts the next step: the owner's full
     * meeting list if the viewer is the owner, otherwise the viewer's own meeting with them. The
     * error callback only checks attachment, so a failed request stops the chain without a
     * message.
     */
    private void getSpeedMeetingSessions() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if ((!isAdded()) || (getActivity() == null)) return;

                        try {
                            parseJSONgetSpeedMeetingSessions(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The ids are compared as strings, the preference id against the owner id
                        // in decimal; "42" matches "42", but "042" would not. The chain continues
                        // even when parsing failed, using whatever e_sessions already holds.
                        if ( PreferencesNorralix.getId(getActivity()).equals(String.valueOf(exhibitor.getUser())) ) {
                            // The owner can't ask for a meeting with themselves, so the ask card
                            // stays hidden for them.
                            ask_meeting_card.setVisibility(View.GONE);
                            getAdminSpeedMeetingList();
                        } else {
                            getMySpeedMeetingList();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if ((!isAdded()) || (getActivity() == null)) return;

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                if(PreferencesNorralix.getMultiRol(getActivity())) {
                    params.put("action", "mm_get_sessions_exhibitor_multi");
                } else {
                    params.put("action", "mm_get_sessions_exhibitor");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                // Host
                params.put("host", String.valueOf(exhibitor.getUser()));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * On error 0, e_sessions is replaced by one SPSession for each item in results. On any other
     * code the previous list stays as it was.
     */
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            e_sessions.clear();
            JSONArray results = jsonObject.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject session = results.getJSONObject(i);

                // Each result object is handed whole to the SPSession constructor together with
                // the activity.
                SPSession espSession = new SPSession(session, getActivity());
                e_sessions.add(espSession);
            }
        }
    }

    /**
     * Loads the meetings shown to the owner. Only the event and token are sent, with no host. On a
     * network error a no-internet toast is shown.
     */
    private void getAdminSpeedMeetingList() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if ((!isAdded()) || (getActivity() == null)) return;

                        try {
                            parseJSONgetSpeedMeetingList(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The show-meetings card appears only when sessions exist and the viewer
                        // is the owner. With no meetings, the button shows the empty-meetings text
                        // at half opacity, and its listener ignores taps.
                        if (e_sessions.size() > 0) {
                            if (PreferencesNorralix.getId(getActivity()).equals(String.valueOf(exhibitor.getUser()))) {
                                show_meetings_card.setVisibility(View.VISIBLE);
                                if (admin_meetings.size() == 0) {
                                    show_meetings_button.setText(getResources().getString(R.string.exhibitor_empty_meetings));
                                    show_meetings_button.setAlpha(0.5f);
                                } else {
                                    show_meetings_button.setText(getResources().getString(R.string.show_my_meetings));
                                    show_meetings_button.setAlpha(1);
                                }
                            } else {
                                show_meetings_card.setVisibility(View.GONE);
                            }
                        } else {
                            show_meetings_card.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if ((!isAdded()) || (getActivity() == null)) return;
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_meetings_exhibitor");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Fills admin_meetings from results when error is 0. A missing required key throws
     * JSONException mid-loop, which leaves the meetings read up to that point in the list.
     */
    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);;

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            admin_meetings.clear();
            JSONArray results = jsonObject.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonObjectRes = results.getJSONObject(i);

                SpeedMeeting speedMeeting = new SpeedMeeting();
                int id = jsonObjectRes.getInt("id");
                String date = jsonObjectRes.getString("date");
                String time_start = jsonObjectRes.getString("time_start");
                String time_end = jsonObjectRes.getString("time_end");
                String comment = jsonObjectRes.getString("comment");
                int status = jsonObjectRes.getInt("status");
                int user = jsonObjectRes.getInt("user");
                int session = jsonObjectRes.getInt("session");

                // Any status of 4 or more is folded to 1, so 5 becomes 1; values below 4 pass
                // through unchanged.
                if (status >= 4)
                    status = 1;

                // table and sender are optional and are set only when the item has them.
                if (jsonObjectRes.has("table"))
                    speedMeeting.setTable(jsonObjectRes.getString("table"));
                if (jsonObjectRes.has("sender"))
                    speedMeeting.setSender(jsonObjectRes.getString("sender"));

                speedMeeting.setId(id);
                speedMeeting.setDate(date);
                speedMeeting.setTime_end(time_end);
                speedMeeting.setTime_start(time_start);
                speedMeeting.setComment(comment);
                speedMeeting.setStatus(status);
                speedMeeting.setUser(user);
                speedMeeting.setSession(session);

                admin_meetings.add(speedMeeting);
            }
        }
    }

    /**
     * Loads the viewer's single meeting with this owner and rebuilds the meeting card from it. It
     * runs from the session callback and again when the session picker returns RESULT_OK.
     */
    private void getMySpeedMeetingList() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if ((!isAdded()) || (getActivity() == null)) return;

                        try {
                            parseJSONgetMySpeedMeetingList(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // All four actions are hidden first. The time checks below then turn on
                        // exactly one of them: call, cancel, feedback or the feedback-done label.
                        if (my_meetings.size() > 0) {
                            my_meeting_call.setVisibility(View.GONE);
                            my_meeting_cancel.setVisibility(View.GONE);
                            my_meeting_feedback.setVisibility(View.GONE);
                            my_meeting_feedback_done.setVisibility(View.GONE);

                            SpeedMeeting speedMeeting = my_meetings.get(0);

                            // The pattern expects the local date and the local time joined by a
                            // space, with seconds included.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            String end_time = speedMeeting.getDateLocal(getActivity()) + " " + speedMeeting.getTimeEndLocal(getActivity());
                            String start_time = speedMeeting.getDateLocal(getActivity()) + " " + speedMeeting.getTimeStartLocal(getActivity());

                            try {
                                Date date = format.parse(end_time);
                                Date dateStart = format.parse(start_time);

                                Date dateNow = PreferencesApp.getServerDateDate(getActivity());

                                // Example with start 10:00:00 and end 10:15:00. At 10:20 the
                                // meeting is past, so feedback shows, or the done label once
                                // feedback was given. At 09:50 it is still ahead, so cancel shows.
                                // At 10:05 neither test holds, so the call button shows.
                                if(dateNow.after(date)) {
                                    my_meeting_cancel_2.setVisibility(View.GONE);
                                    if (speedMeeting.getFeedback() == 0) {
                                        my_meeting_feedback.setVisibility(View.VISIBLE);
                                    } else {
                                        my_meeting_feedback_done.setVisibility(View.VISIBLE);
                                        if (speedMeeting.getFeedback_done() == 0) {
                                            my_meeting_feedback_done.setText(getResources().getString(R.string.meeting_not_completed));
                                        } else {
                                            my_meeting_feedback_done.setText(getResources().getString(R.string.complete_check));
                                        }
                                    }
                                } else {
                                    if (dateNow.before(dateStart))
                                        my_meeting_cancel.setVisibility(View.VISIBLE);
                                    else {
                                        my_meeting_call.setVisibility(View.VISIBLE);
                                        my_meeting_cancel_2.setVisibility(View.GONE);
                                    }
                                }
                            } catch (ParseException e) {
                                // If either time fails to parse, the meeting is treated as
                                // upcoming and only cancel is offered.
                                e.printStackTrace();
                                my_meeting_cancel.setVisibility(View.VISIBLE);
                            }

                            ask_meeting_card.setVisibility(View.GONE);
                            my_meeting_layout.setVisibility(View.VISIBLE);

                            // Seconds are dropped, so "09:30:00" gives "09:30". Each time must
                            // contain at least one colon, or indexing [1] throws.
                            String[] startParts = speedMeeting.getTimeStartLocal(getActivity()).split(":");
                            String startHour = startParts[0] + ":" + startParts[1];
                            String[] endParts = speedMeeting.getTimeEndLocal(getActivity()).split(":");
                            String endHour = endParts[0] + ":" + endParts[1];


                            // Equal start and end show one time, for example "09:30"; otherwise a
                            // range such as "09:30 - 09:45" is shown. The first setText is
                            // overwritten in both cases.
                            my_meeting_hour.setText(startHour + " - " + endHour);
                            if(startHour.equals(endHour))
                                my_meeting_hour.setText(startHour);
                            else
                                my_meeting_hour.setText(startHour + " - " + endHour);


                            PreferencesApp.showDateTooltip(my_meeting_hour, getActivity());


                            // Cleared first, so a date that fails to parse leaves the field blank
                            // rather than showing an old value.
                            my_meeting_date.setText("");
                            try {
                                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(speedMeeting.getDateLocal(getActivity()));
                                // Day and month names follow the device's default locale. The
                                // first letter is upper-cased because some locales give lower-case
                                // names, so "lunes" becomes "Lunes". The text is the day name, the
                                // day of month taken from the third dash-separated field, then the
                                // month, with "de" between them for Spanish.
                                String day = new SimpleDateFormat("EEEE").format(date);
                                day = day.substring(0, 1).toUpperCase() + day.substring(1);
                                String month = new SimpleDateFormat("MMMM").format(date);

                                if (Locale.getDefault().getLanguage().equals("es")) {
                                    my_meeting_date.setText(day + " " + speedMeeting.getDateLocal(getActivity()).split("-")[2] + " de " + month);
                                } else {
                                    my_meeting_date.setText(day + " " + speedMeeting.getDateLocal(getActivity()).split("-")[2] + " " + month);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // With no meeting, the ask card appears only when the owner has
                            // sessions to book.
                            if (e_sessions.size() == 0) {
                                ask_meeting_card.setVisibility(View.GONE);
                                my_meeting_layout.setVisibility(View.GONE);
                            } else {
                                ask_meeting_card.setVisibility(View.VISIBLE);
                                my_meeting_layout.setVisibility(View.GONE);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if ((!isAdded()) || (getActivity() == null)) return;

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_meeting_exhibitor");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                // Host
                params.put("host", String.valueOf(exhibitor.getUser()));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * When error is 0, my_meetings is emptied and gets at most one meeting: the result object
     * counts only if it has an id. Unlike the owner's list, this one also reads feedback and
     * feedback_done, which the card uses once the meeting has ended.
     */
    private void parseJSONgetMySpeedMeetingList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            my_meetings.clear();
            JSONObject jsonObjectRes = jsonObject.getJSONObject("result");
            // A result without an id means there is no meeting, and my_meetings stays empty.
            if (jsonObjectRes.has("id")) {
                SpeedMeeting speedMeeting = new SpeedMeeting();
                int id = jsonObjectRes.getInt("id");
                String date = jsonObjectRes.getString("date");
                String time_start = jsonObjectRes.getString("time_start");
                String time_end = jsonObjectRes.getString("time_end");
                String comment = jsonObjectRes.getString("comment");
                int status = jsonObjectRes.getInt("status");
                int user = jsonObjectRes.getInt("user");
                int session = jsonObjectRes.getInt("session");

                // Folded the same way as the owner's list: 4 and above become 1.
                if (status >= 4)
                    status = 1;

                if (jsonObjectRes.has("table"))
                    speedMeeting.setTable(jsonObjectRes.getString("table"));
                if (jsonObjectRes.has("sender"))
                    speedMeeting.setSender(jsonObjectRes.getString("sender"));

                // Both feedback keys are required here. If either is missing the parse throws
                // before the add below, leaving my_meetings empty.
                int feedback_done = jsonObjectRes.getInt("feedback_done");
                int feedback = jsonObjectRes.getInt("feedback");

                speedMeeting.setId(id);
                speedMeeting.setDate(date);
                speedMeeting.setTime_end(time_end);
                speedMeeting.setTime_start(time_start);
                speedMeeting.setComment(comment);
                speedMeeting.setStatus(status);
                speedMeeting.setUser(user);
                speedMeeting.setSession(session);

                speedMeeting.setFeedback_done(feedback_done);
                speedMeeting.setFeedback(feedback);

                my_meetings.add(speedMeeting);
            }
        }
    }

    /**
     * Posts mm_set with the meeting id and the given status, and passes the reply to
     * parseJSONresponseMeetings. A network error shows the no-internet toast.
     */
    private void responseMeetings(SpeedMeeting speedMeeting, int status, int time, Attendee attendee) {
        int idMeeting = speedMeeting.getId();
        int finalidMeeting = idMeeting;

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if ((!isAdded()) || (getActivity() == null)) return;
                        // Dismissed whether or not it is showing; dismissing a dialog that is not
                        // on screen does nothing.
                        progressDialog.dismiss();
                        try {
                            parseJSONresponseMeetings(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if ((!isAdded()) || (getActivity() == null)) return;
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_set");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token",PreferencesNorralix.getToken(getActivity()));
                params.put("meeting",String.valueOf(finalidMeeting));
                params.put("status",String.valueOf(status));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * On success the viewer's meeting is dropped locally without refetching: the card is hidden,
     * and the ask card returns if sessions exist. Any non-zero error shows the no-internet text,
     * not error_name.
     */
    private void parseJSONresponseMeetings(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            my_meetings.clear();
            my_meeting_layout.setVisibility(View.GONE);
            if (e_sessions.size() == 0) {
                ask_meeting_card.setVisibility(View.GONE);
            } else {
                ask_meeting_card.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a dialog with the other party's photo or initial, name, position, table, comment,
     * time and date, and picks which blocks show by status. Status 0 shows a pending block chosen
     * by sender. Status 1 offers adding the meeting to a calendar. Any other status hides the
     * pending, accepted and calendar blocks.
     */
    private void loadDetailPopup(SpeedMeeting myMeeting, Attendee attendee) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogoView = layoutInflater.inflate(R.layout.detail_meeting_floating_layout, null);
        builder.setView(dialogoView);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();

        CircleImageView detail_meeting_image = dialogoView.findViewById(R.id.detail_meeting_image);
        TextView detail_meeting_name = dialogoView.findViewById(R.id.detail_meeting_name);
        TextView detail_meeting_position = dialogoView.findViewById(R.id.detail_meeting_position);
        TextView detail_meeting_date = dialogoView.findViewById(R.id.detail_meeting_date);
        TextView detail_meeting_hour = dialogoView.findViewById(R.id.detail_meeting_hour);
        TextView detail_meeting_location = dialogoView.findViewById(R.id.detail_meeting_location);
        ImageView icon_location_detail_meeting = dialogoView.findViewById(R.id.icon_location_detail_meeting);
        TextView detail_meeting_description = dialogoView.findViewById(R.id.detail_meeting_description);
        Button detail_meeting_add_meeting = dialogoView.findViewById(R.id.detail_meeting_add_meeting);
        Button detail_meeting_chat = dialogoView.findViewById(R.id.detail_meeting_chat);
        Button detail_meeting_pospone = dialogoView.findViewById(R.id.detail_meeting_pospone);
        Button detail_meeting_check = dialogoView.findViewById(R.id.detail_meeting_check);
        TextView noImage = (TextView) dialogoView.findViewById(R.id.noImage);

        // Four identical outlined styles. Each button gets its own drawable, so a change to one
        // background leaves the others alone.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.white));
        drawable.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        drawable.setCornerRadius(3);
        detail_meeting_add_meeting.setBackground(drawable);
        detail_meeting_add_meeting.setTextColor(PreferencesNorralix.getColor(getActivity()));

        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setColor(getResources().getColor(R.color.white));
        drawable1.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        drawable1.setCornerRadius(3);
        detail_meeting_chat.setBackground(drawable1);
        detail_meeting_chat.setTextColor(PreferencesNorralix.getColor(getActivity()));

        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setColor(getResources().getColor(R.color.white));
        drawable2.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        drawable2.setCornerRadius(3);
        detail_meeting_pospone.setBackground(drawable2);
        detail_meeting_pospone.setTextColor(PreferencesNorralix.getColor(getActivity()));

        GradientDrawable drawable3 = new GradientDrawable();
        drawable3.setColor(getResources().getColor(R.color.white));
        drawable3.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        drawable3.setCornerRadius(3);
        detail_meeting_check.setBackground(drawable3);
        detail_meeting_check.setTextColor(PreferencesNorralix.getColor(getActivity()));

        LinearLayout detail_meeting_pending = dialogoView.findViewById(R.id.detail_meeting_pending);
        LinearLayout layout_detail_meeting_accepted = dialogoView.findViewById(R.id.detail_meeting_accepted);
        LinearLayout detail_meeting_pending_me = dialogoView.findViewById(R.id.detail_meeting_pending_me);
        LinearLayout detail_meeting_confirm_button = dialogoView.findViewById(R.id.detail_meeting_confirm_button);
        LinearLayout detail_meeting_decline_button = dialogoView.findViewById(R.id.detail_meeting_decline_button);
        ImageButton close_detail_meeting = dialogoView.findViewById(R.id.close_detail_meeting);
        close_detail_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // IMAGE
        if (attendee.getImg(getActivity()).equals(""))
        {
            // With no image URL an initial stands in: the first character of the first name, or
            // "-" when the name is empty. A name starting with K shows K.
            detail_meeting_image.setVisibility(View.INVISIBLE);
            noImage.setVisibility(View.VISIBLE);
            if(!attendee.getName(getActivity()).equals(""))
                noImage.setText(String.valueOf(attendee.getName(getActivity()).charAt(0)));
            else
                noImage.setText("-");

            noImage.setAlpha(0.7f);

            // The cast requires noImage's layout background to be a shape, which inflates as a
            // GradientDrawable; any other drawable type throws ClassCastException.
            GradientDrawable bgShape = (GradientDrawable) noImage.getBackground();
            bgShape.setColor(PreferencesNorralix.getColor(getActivity()));
            noImage.setBackground(bgShape);
        } else {
            Picasso.get().load(attendee.getImg(getActivity())).into(detail_meeting_image);
        }

        detail_meeting_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PreferencesNorralix.getPermsMessages(getActivity())) {
                    return;
                }

                if (attendee.getId() != 0) {
                    List<Attendee> lista = new ArrayList<>();
                    lista.clear();
                    lista.add(attendee);

                    Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle mBundle = new Bundle();
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", (Serializable) lista);
                    intent.putExtra("single", 1);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            }
        });

        detail_meeting_name.setText(attendee.getName(getActivity()) + " " + attendee.getLastName(getActivity()));
        detail_meeting_description.setText(myMeeting.getComment());
        detail_meeting_position.setText(attendee.getPosition(getActivity()));
        // A non-empty table shows along with its location icon; an empty one hides both.
        if (!myMeeting.getTable().equals("")) {
            detail_meeting_location.setText(myMeeting.getTable());
            detail_meeting_location.setVisibility(View.VISIBLE);
            icon_location_detail_meeting.setVisibility(View.VISIBLE);
        } else {
            detail_meeting_location.setVisibility(View.GONE);
            icon_location_detail_meeting.setVisibility(View.GONE);
        }

        if (myMeeting.getComment().equals(""))
            detail_meeting_description.setVisibility(View.GONE);

        String[] startParts = myMeeting.getTimeStartLocal(getActivity()).split(":");
        String startHour = startParts[0] + ":" + startParts[1];
        String[] endParts = myMeeting.getTimeEndLocal(getActivity()).split(":");
        String endHour = endParts[0] + ":" + endParts[1];

        // Here only an end of exactly "00:00:00" collapses the text to the start time. The card in
        // getMySpeedMeetingList instead compares the trimmed start and end.
        if (!myMeeting.getTimeEndLocal(getActivity()).equals("00:00:00")) {
            detail_meeting_hour.setText(startHour + " - " + endHour);
        } else {
            detail_meeting_hour.setText(startHour);
        }

        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(myMeeting.getDateLocal(getActivity()));
            String day = new SimpleDateFormat("EEEE").format(date);
            day = day.substring(0,1).toUpperCase() + day.substring(1);
            String month = new SimpleDateFormat("MMMM").format(date);

            if (Locale.getDefault().getLanguage().equals("es")) {
                detail_meeting_date.setText(day + " " + myMeeting.getDateLocal(getActivity()).split("-")[2] + " de " + month);
            } else {
                detail_meeting_date.setText(day + " " + myMeeting.getDateLocal(getActivity()).split("-")[2] + " " + month);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        detail_meeting_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("idUser", attendee.getId());
                mBundle.putString("name", attendee.getName(getActivity()));
                mBundle.putString("urlImage", attendee.getImg(getActivity()));
                mBundle.putSerializable("attendee", attendee);
                mBundle.putString("detail", "detailActivity");
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });

        // Status 0 with sender "me" shows the pending block; any other sender value shows the
        // pending-on-me block instead.
        if (myMeeting.getStatus() == 0) {
            detail_meeting_check.setVisibility(View.GONE);
            detail_meeting_pospone.setVisibility(View.GONE);
            detail_meeting_chat.setVisibility(View.VISIBLE);
            layout_detail_meeting_accepted.setVisibility(View.GONE);
            detail_meeting_add_meeting.setVisibility(View.GONE);
            if (myMeeting.getSender().equals("me")) {
                detail_meeting_pending_me.setVisibility(View.GONE);

                detail_meeting_pending.setVisibility(View.VISIBLE);
            } else {
                detail_meeting_pending_me.setVisibility(View.VISIBLE);

                detail_meeting_pending.setVisibility(View.GONE);
            }
        } else if (myMeeting.getStatus() == 1) {
            // Status 1 hides the pending blocks and offers the calendar button, with chat still
            // available.
            detail_meeting_check.setVisibility(View.GONE);
            detail_meeting_pospone.setVisibility(View.GONE);
            detail_meeting_chat.setVisibility(View.VISIBLE);
            detail_meeting_pending.setVisibility(View.GONE);
            layout_detail_meeting_accepted.setVisibility(View.GONE);
            detail_meeting_pending_me.setVisibility(View.GONE);
            detail_meeting_add_meeting.setVisibility(View.VISIBLE);

            detail_meeting_add_meeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If a time fails to parse, its calendar keeps the current time.
                    Calendar calendarioBegin = Calendar.getInstance();
                    Calendar calendarioEnd = Calendar.getInstance();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fecha = myMeeting.getDateLocal(getActivity())+" "+myMeeting.getTimeStartLocal(getActivity());
                    try {
                        calendarioBegin = toCalendar(formatter.parse(fecha));
                        calendarioEnd = toCalendar(formatter.parse(myMeeting.getDateLocal(getActivity())+" "+myMeeting.getTimeEndLocal(getActivity())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // ACTION_EDIT with the calendar event item type opens a calendar app's
                    // new-event editor, filled in with the title, the description and begin and
                    // end times in epoch milliseconds.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("title", "Meeting with "+ attendee.getName(getActivity())+" "+attendee.getLastName(getActivity()));
                    intent.putExtra("description", myMeeting.getComment());
                    intent.putExtra("beginTime", calendarioBegin.getTimeInMillis());
                    intent.putExtra("endTime", calendarioEnd.getTimeInMillis());
                    intent.putExtra("allDay", false);

                    startActivity(intent);
                }
            });
        } else {
            detail_meeting_pending.setVisibility(View.GONE);
            layout_detail_meeting_accepted.setVisibility(View.GONE);
            detail_meeting_pending_me.setVisibility(View.GONE);
            detail_meeting_add_meeting.setVisibility(View.GONE);
        }

        // The check button is hidden for every status, just before the dialog is shown.
        detail_meeting_check.setVisibility(View.GONE);
        alertDialog.show();
    }

    /**
     * Wraps a Date in a Calendar using the default time zone and locale; the instant itself does
     * not change.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK, whose value is -1, is handled; a cancelled result leaves everything as
        // it was.
        if (resultCode == -1) {
            // 300 comes from the ask-meeting picker: the viewer's meeting is fetched again and the
            // card is rebuilt.
            if(requestCode == 300) {
                getMySpeedMeetingList();

            } else if (requestCode == 100) {
                // 100 comes from the feedback screen, and its result must carry the meeting. The
                // returned meeting is matched by id in my_meetings, marked as having feedback, and
                // its feedback_done value picks the label text.
                SpeedMeeting speedMeeting_ = (SpeedMeeting) data.getSerializableExtra("meeting");

                for(SpeedMeeting speedMeeting : my_meetings) {
                    if(speedMeeting.getId() == speedMeeting_.getId()) {
                        speedMeeting.setFeedback(1);
                        speedMeeting.setFeedback_done(speedMeeting_.getFeedback_done());
                        if (speedMeeting_.getFeedback_done() == 0) {
                            my_meeting_feedback_done.setText(getResources().getString(R.string.meeting_not_completed));
                        } else {
                            my_meeting_feedback_done.setText(getResources().getString(R.string.complete_check));
                        }
                    }
                }

                // The feedback button is swapped for the done label even when no id matched above.
                my_meeting_feedback.setVisibility(View.GONE);
                my_meeting_feedback_done.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Reuses the cancel-meeting layout as a yes/no question under the feedback title. The button
     * with the _no id is labelled yes and opens SMFeedbackActivity with state 1. The _yes button
     * is labelled no and uses state 2. Both use request code 100, so the result reaches
     * onActivityResult.
     */
    public void popupFeedback(SpeedMeeting speedMeeting) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogoView = layoutInflater.inflate(R.layout.dialog_cancel_meeting, null);
        builder.setView(dialogoView);
        // The builder is set non-cancellable, but the dialog it creates is made cancellable again,
        // so the back key still closes it.
        builder.setCancelable(false);
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);

        ImageView cancel_meeting_icon = (ImageView) dialogoView.findViewById(R.id.cancel_meeting_icon);
        TextView cancel_meeting_title_text = (TextView) dialogoView.findViewById(R.id.cancel_meeting_title_text);
        TextView cancel_meeting_text = (TextView) dialogoView.findViewById(R.id.cancel_meeting_text);
        ImageButton cancel_meeting_close = (ImageButton) dialogoView.findViewById(R.id.cancel_meeting_close);
        Button cancel_meeting_button_no = (Button) dialogoView.findViewById(R.id.cancel_meeting_button_no);

        cancel_meeting_icon.setVisibility(View.GONE);
        cancel_meeting_title_text.setText(getString(R.string.feedback_title));
        cancel_meeting_text.setText("");
        cancel_meeting_close.setVisibility(View.GONE);

        cancel_meeting_button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SMFeedbackActivity.class);
                intent.putExtra("state", 1);
                intent.putExtra("meeting", speedMeeting);
                startActivityForResult(intent, 100);
                alertDialog.dismiss();
            }
        });

        Button cancel_meeting_button_yes = (Button) dialogoView.findViewById(R.id.cancel_meeting_button_yes);

        cancel_meeting_button_yes.setVisibility(View.VISIBLE);
        // The labels are swapped against the view ids: the _no button reads yes and the _yes
        // button reads no, matching states 1 and 2 above.
        cancel_meeting_button_no.setText(getResources().getString(R.string.yes));
        cancel_meeting_button_yes.setText(getResources().getString(R.string.no));

        cancel_meeting_button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SMFeedbackActivity.class);
                intent.putExtra("state", 2);
                intent.putExtra("meeting", speedMeeting);
                startActivityForResult(intent, 100);
                alertDialog.dismiss();
            }
        });

        cancel_meeting_button_yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        cancel_meeting_button_no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

        // One drawable instance backs both buttons: a 2-pixel border in the event color with
        // rounded corners and no fill.
        GradientDrawable drawable3 = new GradientDrawable();
        drawable3.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        drawable3.setCornerRadius(5);
        cancel_meeting_button_no.setBackground(drawable3);
        cancel_meeting_button_yes.setBackground(drawable3);
        cancel_meeting_button_no.setTextColor(PreferencesNorralix.getColor(getActivity()));
        cancel_meeting_button_yes.setTextColor(PreferencesNorralix.getColor(getActivity()));

        alertDialog.show();
    }
}
