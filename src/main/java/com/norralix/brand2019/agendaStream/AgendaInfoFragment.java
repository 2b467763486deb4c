/*
 * Shows the detail screen for one agenda session, passed in as a serialized Agenda argument, and
 * lets the user rate it, book or release its time slots, join or leave its waiting list, register
 * for a limited session and open its documents. onCreateView does the setup: it applies the
 * event's brand colour and labels from PreferencesNorralix, loads categories, speakers,
 * moderators, sponsors and slots from the local EventDatabase through DAO objects, and observes
 * the session's documents through a DocumentViewModel. Each user action opens a confirmation
 * dialog and then sends a Volley POST. The reply goes to a matching parse method, which on success
 * changes the in-memory Agenda or slot, writes it back through a DAO and refreshes the affected
 * views. agendaSelected, eventDatabase, the DAOs and the lists are filled in onCreate and
 * onCreateView, and every later callback reads them, so those two must run before any action
 * method.
 */
package com.norralix.brand2019.agendaStream;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.brand2019.DetailSpeakerActivity;
import com.norralix.brand2019.DetailSponsorActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.adapter.DetailBoardSpeakersAdapter;
import com.norralix.brand2019.adapter.Sponsor2Adapter;
import com.norralix.brand2019.adapter.TagsAgendaAdapter;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.AgendaDAOImplem;
import com.norralix.brand2019.agenda.AgendaDocumentsAdapter;
import com.norralix.brand2019.agenda.AgendaSlotAdapter;
import com.norralix.brand2019.agenda.AgendaSlotDAOImplem;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.CatAgendaDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.dao.SpeakersDAOImplem;
import com.norralix.brand2019.dao.SponsorDAOImplem;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.documents.doc.DocumentViewModel;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.model.AgendaSlot;
import com.norralix.brand2019.model.CatAgenda;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.model.Sponsor;
import com.norralix.brand2019.notifications.NotificationUtils;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the shown session in agendaSelected for the fragment's whole life. Click handlers and
 * network callbacks reach their views through fields assigned in onCreateView, so they depend on
 * the view having been created.
 */
public class AgendaInfoFragment extends Fragment {

    //View
    private TextView titulo, location, time, desc;
    /**
     * Card that opens the session's external link. onCreateView hides it when the link is empty or
     * its activated flag is 0.
     */
    private CardView agenda_open_url;
    private TextView agenda_open_url_text;
    /**
     * Holds the user's own rating of the session. A change asks for confirmation before it is
     * sent, and the bar goes back to the stored rating if the user cancels or the request fails.
     */
    private RatingBar rate;
    /**
     * Each list gets its layout manager and adapter in onCreateView or in the load method for that
     * section. Moderators use a local RecyclerView in showModerators rather than a field.
     */
    private RecyclerView recyclerTags, recyclerDocs, recyclerSpeakers, recyclerSponsors, recyclerSlots;
    private RecyclerView.LayoutManager lManagerdocs,lManagerSpeakers, lManagerSlots;
    /**
     * Lays the category tags out in rows that wrap, starting from the leading edge.
     */
    private FlexboxLayoutManager lManager;
    private LinearLayout layoutSlots, layoutWaiting, layoutLocation, layoutHeader, layoutHour;
    private ConstraintLayout layoutDocs, layoutSpeakers, layoutSponsors, layoutModerators;
    /**
     * Local database handle, obtained once in onCreateView and passed to every DAO call in this
     * class.
     */
    private EventDatabase eventDatabase;
    /**
     * The waiting-list handlers show at most one of these two boxes at a time: registered when the
     * user is in the queue, not registered otherwise.
     */
    private RelativeLayout waiting_registered;
    private RelativeLayout waiting_not_registered;
    /**
     * Box for sessions with limited places. agenda_limited_register holds the status text and
     * agenda_limited_assistnats holds the count of places left.
     */
    private RelativeLayout agenda_limited_layout;
    private TextView agenda_limited_assistnats, agenda_limited_register;
    private TextView titleModerators, titleSpeakers, titleSponsors, titleDocuments;

    /**
     * Creates every DAO used here; onCreateView calls it once per view.
     */
    private DAOFactory daoFactory;
    private AgendaDAOImplem agendaDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    /**
     * The shown session, read from the arguments in onCreate. The queue, registration and rating
     * parse methods change it in place and persist it through agendaDAOImplem, so later dialogs
     * see the updated flags.
     */
    private Agenda agendaSelected;
    /**
     * Read once in onCreateView. Each request instead reads the token from PreferencesNorralix
     * when it builds its parameters.
     */
    private String tokenShared;
    /**
     * Built once in cargarSlots over agendaSlotArrayList. parseSetSlot and parseUnsetSlot change
     * slot objects inside that list and then call notifyDataSetChanged on this adapter.
     */
    private AgendaSlotAdapter agendaSlotAdapter;
    /**
     * Settings row for the current event id. Its agenda-rating permission decides whether the
     * rating bar is shown.
     */
    private Meetmap meetmap;

    //Adapter
    private TagsAgendaAdapter tagsAdapter;
    private DetailBoardSpeakersAdapter speakers2Adapter;

    // Arrays
    private ArrayList<CatAgenda> allCategories;
    /**
     * The categories from allCategories whose ids appear in the session's category string; the
     * tags adapter reads this list.
     */
    private ArrayList<CatAgenda> catAgendas;
    /**
     * The slot adapter holds this same list object, so rows are added with addAll rather than by
     * assigning a new list.
     */
    private ArrayList<AgendaSlot> agendaSlotArrayList;
    //List
    private ArrayList<Speaker> speakers2ArrayList;
    /**
     * Sponsors found for the session's sponsor id list. An entry whose looked-up id is 0 is left
     * out.
     */
    private ArrayList<Sponsor> sponsorArrayList;

    private DocumentViewModel documentViewModel;
    /**
     * Cleared and refilled on each document emission, then handed to a newly built
     * AgendaDocumentsAdapter.
     */
    private ArrayList<Document> documentArrayList;
    private AgendaDocumentsAdapter documentsAdapter;
    private SpeakersDAOImplem speakersDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;

    /**
     * Endpoint shared by the slot, queue and rating requests. Each request chooses its operation
     * with the "action" form parameter.
     */
    private final String REGISTER_URL ="https://events.example/api/index.php";
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;

    /**
     * Puts the session in the arguments under the key "agenda" so the fragment can be recreated
     * with it. onCreate reads the same key back.
     */
    public static AgendaInfoFragment newInstance(Agenda session) {
        AgendaInfoFragment fgdetail = new AgendaInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("agenda", session);
        fgdetail.setArguments(args);
        return fgdetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the Serializable stored by newInstance. getArguments is null when the fragment was
        // built without arguments, and this line then throws.
        agendaSelected= (Agenda) getArguments().getSerializable("agenda");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below runs in a fixed order: views and DAOs are assigned first because
        // cargarCategorias, showSpeakers, showSponsors, showModerators and cargarSlots read them.
        View view = inflater.inflate(R.layout.fragment_agenda_info, container, false);
        // The ViewModel is scoped to this fragment, so the same instance is returned for the
        // fragment's whole lifetime.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        agenda_open_url_text = (TextView)view.findViewById(R.id.agenda_open_url_text);
        // The event's custom label for the link button replaces the layout text only when it is
        // non-empty.
        if(!PreferencesNorralix.getAgendaButton(getActivity()).equals("")){
            agenda_open_url_text.setText(PreferencesNorralix.getAgendaButton(getActivity()));
        }

        agenda_open_url =(CardView) view.findViewById(R.id.agenda_open_url);
        agenda_open_url.setCardBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        agenda_open_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the link when the card is tapped, not when the listener is attached.
                PreferencesApp.openUrl(agendaSelected.getUrl_out(), getActivity());
            }
        });
        // Putting the literal first means a null link counts as non-empty instead of throwing. A
        // session with a link whose activated flag is 0 still hides the card.
        if ("".equals(agendaSelected.getUrl_out()) || agendaSelected.getUrl_out_activated()==0){
            agenda_open_url.setVisibility(View.GONE);

        }
        titleModerators = view.findViewById(R.id.agenda_title_moderators);
        titleSpeakers = view.findViewById(R.id.agenda_title_speakers);
        titleSponsors = view.findViewById(R.id.agenda_title_sponsors);
        titleDocuments = view.findViewById(R.id.agenda_title_documents);
        titleSpeakers.setTextColor(PreferencesNorralix.getColor(getActivity()));

        titleSpeakers.setTextColor(PreferencesNorralix.getColor(getActivity()));
        // A non-empty custom speakers title from the event settings replaces the layout text;
        // otherwise the layout default stays.
        if(!PreferencesNorralix.getSpeakerTitle(getActivity()).equals("")){
            titleSpeakers.setText(PreferencesNorralix.getSpeakerTitle(getActivity()));
        }

        titleModerators.setTextColor(PreferencesNorralix.getColor(getActivity()));
        titleDocuments.setTextColor(PreferencesNorralix.getColor(getActivity()));
        titleSponsors.setTextColor(PreferencesNorralix.getColor(getActivity()));

        tokenShared = PreferencesNorralix.getToken(getActivity());
        // The lists are created fresh on every onCreateView, so a recreated view starts empty
        // instead of appending to the rows of the previous view.
        allCategories = new ArrayList<>();
        catAgendas = new ArrayList<>();
        documentArrayList = new ArrayList<>();
        speakers2ArrayList = new ArrayList<>();
        sponsorArrayList = new ArrayList<>();
        agendaSlotArrayList = new ArrayList<>();
        daoFactory = new DAOFactory();
        // Obtains the database instance for the host activity; every select and insert below goes
        // through this handle.
        eventDatabase = EventDatabase.getInstance(getActivity());

        //Dao
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();

        // get object meetmap
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        //Initialize Recycler
        recyclerTags = (RecyclerView) view.findViewById(R.id.detail_agenda_recycler_tags);
        // Wraps tags onto new rows as needed, aligned to the start edge.
        lManager = new FlexboxLayoutManager(getActivity());
        lManager.setFlexDirection(FlexDirection.ROW);
        lManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerTags.setLayoutManager(lManager);

        recyclerDocs = (RecyclerView) view.findViewById(R.id.recycler_detail_agenda_documents);
        lManagerdocs = new LinearLayoutManager(getActivity());
        recyclerDocs.setLayoutManager(lManagerdocs);

        recyclerSpeakers = (RecyclerView) view.findViewById(R.id.recycler_detail_agenda_speakers);
        lManagerSpeakers = new LinearLayoutManager(getActivity());
        recyclerSpeakers.setLayoutManager(lManagerSpeakers);

        // Turning off nested scrolling leaves gestures to the enclosing scrolling container, so
        // these lists do not scroll separately inside it.
        recyclerSpeakers.setNestedScrollingEnabled(false);
        recyclerSponsors = (RecyclerView) view.findViewById(R.id.recycler_detail_agenda_sponsors);

        recyclerSponsors.setNestedScrollingEnabled(false);
        titulo = (TextView) view.findViewById(R.id.detail_agenda_titulo);
        location = (TextView) view.findViewById(R.id.detail_agenda_location);
        time = (TextView) view.findViewById(R.id.detail_agenda_time);
        desc = (TextView) view.findViewById(R.id.detail_agenda_desc);
        rate = (RatingBar) view.findViewById(R.id.detail_agenda_rate);
        layoutSlots = view.findViewById(R.id.detail_agenda_slots);
        layoutWaiting = view.findViewById(R.id.detail_agenda_waiting_list);
        layoutLocation = view.findViewById(R.id.layoutLocationAgenda);
        layoutDocs = view.findViewById(R.id.layoutDocumentsDetail);
        layoutSpeakers = view.findViewById(R.id.layoutSpeakersListDetail);
        layoutSponsors = view.findViewById(R.id.layoutSponsorsListDetail);
        layoutModerators = view.findViewById(R.id.layoutModeratorsListDetail);
        layoutHeader = view.findViewById(R.id.header_agenda_detail2);
        layoutHour = (LinearLayout) view.findViewById(R.id.layoutHourAgenda);

        layoutHeader.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        // This second call overrides the first, so the header ends up white.
        layoutHeader.setBackgroundColor(Color.parseColor("#ffffff"));

        waiting_registered = view.findViewById(R.id.waiting_list_registered);
        waiting_not_registered = view.findViewById(R.id.waiting_list_not_registered);
        // A 1-pixel red outline with no fill forms the border of the "not registered" waiting-list
        // box.
        GradientDrawable gd_waiting_not = new GradientDrawable();
        gd_waiting_not.setStroke(1 , getResources().getColor(R.color.red_agenda_waiting));
        waiting_not_registered.setBackground(gd_waiting_not);

        agenda_limited_layout = view.findViewById(R.id.agenda_limited_layout);
        agenda_limited_assistnats = view.findViewById(R.id.agenda_limited_assistants);
        agenda_limited_register = view.findViewById(R.id.agenda_limited_register);


        //give the color of the event to the rating
        DrawableCompat.setTint(rate.getProgressDrawable(), PreferencesNorralix.getColor(getActivity()));

        // Only show agenda rating if the event has it set to true
        if (meetmap.getPermsAgendaRating()==0){
            rate.setVisibility(View.GONE);
        }

        //Put in the Session name
        titulo.setText(agendaSelected.getName());

        // The location text is set only when it is non-empty; the empty case hides the whole
        // location row further down.
        if(!agendaSelected.getLocation().equals("")){
            location.setText(agendaSelected.getLocation());
        }

        //Put in the sessions date
        if (agendaSelected.getNo_end_time()==1){
            time.setText(parseFecha(agendaSelected.getTimeStartLocal(getActivity())));
        }else if (agendaSelected.getTimeStartLocal(getActivity()).equals(agendaSelected.getTimeEndLocal(getActivity()))){
            time.setText(parseFecha(agendaSelected.getTimeStartLocal(getActivity())));
        }else{
            time.setText(parseFecha(agendaSelected.getTimeStartLocal(getActivity())) + " - " + parseFecha(agendaSelected.getTimeEndLocal(getActivity())));
        }

        // Attaches the date tooltip behaviour to the time row.
        PreferencesApp.showDateTooltip(time, getActivity());

        //Logs the line count of the description whenever its text changes
        desc.addTextChangedListener(new TextWatcher() {
           public void afterTextChanged(Editable s) {
               Log.e("line2count", String.valueOf(desc.getLineCount()));
           }
           public void  beforeTextChanged(CharSequence s, int start, int count, int after){
           }
           public void  onTextChanged(CharSequence s, int start, int before, int count){
           }
       });

        // Makes links in the HTML description respond to taps.
        desc.setMovementMethod(LinkMovementMethod.getInstance());

       // API 24 and later take the flags overload with compact mode; older versions take the
       // single-argument form.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
           desc.setText(Html.fromHtml(agendaSelected.getDesc(), Html.FROM_HTML_MODE_COMPACT));
       }
       else{
           desc.setText(Html.fromHtml(agendaSelected.getDesc()));
       }

        // Each section below is hidden when its source string is empty. The speaker and sponsor
        // methods called later set their own visibility again, so their later calls decide the
        // final state.
        if(agendaSelected.getLocation().equals("")){
            layoutLocation.setVisibility(View.GONE);
        }

        // The check here uses getSpeakers, while showSpeakers later sets visibility from
        // getList_speakers, so the value of getList_speakers decides whether the section ends up
        // shown.
        if(agendaSelected.getSpeakers().equals("")){
            layoutSpeakers.setVisibility(View.GONE);
        }

        if(agendaSelected.getList_moderators().equals("")){
            layoutModerators.setVisibility(View.GONE);
        }

        if(agendaSelected.getList_sponsors().equals("")){
            layoutSponsors.setVisibility(View.GONE);
        }

        if(agendaSelected.getDesc().equals("")){
            desc.setVisibility(View.GONE);
        }

        // Limited sessions have three display states. Registered (getMy is 1): a green filled box
        // with the "registered" text. Places left: a white box with a green outline that shows the
        // count, for example "1 " plus the singular word or "3 " plus the plural word. Full: a
        // green filled box with the "completed" text. A limited flag of 0 hides the box.
        if(agendaSelected.getLimited() == 0 ){
            agenda_limited_layout.setVisibility(View.GONE);
        }else{
            if(agendaSelected.getMy(getActivity()) == 1 ){
                agenda_limited_register.setText(getResources().getString(R.string.limited_agenda_registered));
                agenda_limited_assistnats.setText("");
                agenda_limited_layout.setBackgroundColor(getResources().getColor(R.color.green_agenda_register));
                agenda_limited_assistnats.setTextColor(getResources().getColor(R.color.white));
                agenda_limited_register.setTextColor(getResources().getColor(R.color.white));
            }
            else{
                if(agendaSelected.getAssistantsLeft() > 0){
                    agenda_limited_register.setText(getResources().getString(R.string.limited_agenda_register));
                    if(agendaSelected.getAssistantsLeft() == 1){
                        agenda_limited_assistnats.setText(agendaSelected.getAssistantsLeft()+ " " + getString(R.string.left_singular));
                    }
                    else {
                        agenda_limited_assistnats.setText(agendaSelected.getAssistantsLeft() + " " + getString(R.string.left));
                    }
                    agenda_limited_assistnats.setTextColor(getResources().getColor(R.color.green_agenda_register));
                    agenda_limited_register.setTextColor(getResources().getColor(R.color.green_agenda_register));
                    GradientDrawable gd = new GradientDrawable();
                    gd.setStroke(1 , getResources().getColor(R.color.green_agenda_register));
                    gd.setColor(getResources().getColor(R.color.white));
                    agenda_limited_layout.setBackground(gd);
                }
                else {
                    agenda_limited_register.setText(getResources().getString(R.string.limited_agenda_completed));
                    agenda_limited_assistnats.setText("");
                    agenda_limited_layout.setBackgroundColor(getResources().getColor(R.color.green_agenda_register));
                    agenda_limited_assistnats.setTextColor(getResources().getColor(R.color.white));
                    agenda_limited_register.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }

        // Must be found before cargarSlots, which sets its adapter and layout manager.
        recyclerSlots = (RecyclerView)  view.findViewById(R.id.recycler_detail_agenda_slots);

        // These read the local database synchronously on the UI thread and rely on the layouts and
        // recyclers found above.
        cargarCategorias();
        showSpeakers();
        showSponsors();
        showModerators(view);
        cargarSlots();

        // The stored rating is applied before the listener is attached, so showing it does not
        // open the confirmation dialog.
        rate.setRating(agendaSelected.getMy_rate());
        RatingBar.OnRatingBarChangeListener listenerrate = new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {

                //Confirmation for rate session
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The cast drops any fractional part, so a bar value of 3.5 is
                                // sent as 3.
                                rateDetailagenda((int) rating);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Detaching, resetting and reattaching puts the stored rating back
                                // without firing this listener again, which would otherwise reopen
                                // the dialog.
                                final RatingBar.OnRatingBarChangeListener onChangeListener = rate.getOnRatingBarChangeListener();
                                rate.setOnRatingBarChangeListener(null);
                                rate.setRating(agendaSelected.getMy_rate());
                                rate.setOnRatingBarChangeListener(onChangeListener);
                                break;
                        }
                    }
                };

                //builder for confirmation
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.confirm_rate_agenda)).setPositiveButton("OK", dialogClickListener).setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();
            }
        };
        rate.setOnRatingBarChangeListener(listenerrate);

        //Documents
        layoutDocs.setVisibility(View.GONE);
        // Observed with the fragment's view lifecycle as owner. Each non-empty emission copies the
        // documents into the shared list and builds a new adapter.
        documentViewModel.getAllAgenda(PreferencesNorralix.getIdEvent(getActivity()), agendaSelected.getId()).observe(getViewLifecycleOwner(), new Observer<List<Document>>() {
            @Override
            public void onChanged(List<Document> documents) {
                // Copies the emission into the list the new adapter will hold. An empty emission
                // hides the section and leaves the current adapter in place.
                documentArrayList.clear();
                documentArrayList.addAll(documents);
                if(documentArrayList.size() == 0){
                    layoutDocs.setVisibility(View.GONE);
                }
                else{
                    layoutDocs.setVisibility(View.VISIBLE);
                    // A new adapter is built for each non-empty emission instead of the old one
                    // being notified.
                    documentsAdapter = new AgendaDocumentsAdapter(getActivity(), documentArrayList, new AgendaDocumentsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Document document) {
                            // A failure to open the file, such as no app handling the URI, is
                            // shown to the user, and the click is recorded only once a viewer
                            // has been started.
                            try {
                                Intent intent =new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(document.getFile()));
                                startActivity(intent);
                                // Records the click against the document's id through the
                                // page-access API.
                                new AccesPageAPI(getActivity(), document.getId()).addClickDoc();
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "Unable to open this document", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    recyclerDocs.setAdapter(documentsAdapter);
                }
            }
        });

        //Show the layout for the waiting list
        if(agendaSelected.getQueue() == 0){
            layoutWaiting.setVisibility(View.GONE);
        }else{
            layoutWaiting.setVisibility(View.VISIBLE);
            if(agendaSelected.getIn_queue()==0){
                waiting_registered.setVisibility(View.GONE);
                waiting_not_registered.setVisibility(View.VISIBLE);
            }
            else{
                waiting_registered.setVisibility(View.VISIBLE);
                waiting_not_registered.setVisibility(View.GONE);
            }
        }

        // These listeners are attached whatever the current visibility, so they act whenever the
        // queue methods make a box visible.
        waiting_not_registered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertAddQueue();
            }
        });

        waiting_registered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertRemoveQueue();
            }
        });

        agenda_limited_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the dialog from the registration state and the places left. getMy of 0
                // with places left asks to register (sends 1). Otherwise, a registered user (getMy
                // 1), or one with places left, is asked to unregister (sends 0). getMy of 0 with
                // no places shows the "completed" toast. For example, getMy 1 and 0 places left
                // still gives the unregister dialog.
                if(agendaSelected.getMy(getActivity()) == 0 && agendaSelected.getAssistantsLeft() > 0){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // changeFav only sends the request; the box and counters
                                    // change in parseChangeFav once the server confirms.
                                    changeFav(1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    //builder for confirmation
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(agendaSelected.getName()).setMessage(getResources().getString(R.string.limited_agenda_register_completed)).setPositiveButton(getResources().getString(R.string.accept), dialogClickListener).setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();

                }else if (agendaSelected.getAssistantsLeft() > 0 || agendaSelected.getMy(getActivity()) == 1){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    changeFav(0);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    //builder for confirmation
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(agendaSelected.getName()).setMessage(getString(R.string.limited_agenda_unregister)).setPositiveButton(getResources().getString(R.string.accept), dialogClickListener).setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();

                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.limited_agenda_completed), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Waiting list and limited registration are always hidden
        waiting_registered.setVisibility(View.GONE);
        waiting_not_registered.setVisibility(View.GONE);
        agenda_limited_layout.setVisibility(View.GONE);

        return view;
    }

    //Slots
    public void cargarSlots(){
        // Creates the adapter over the list while it is still empty, fills that same list from the
        // database, then notifies the adapter. Rows are appended rather than replaced; the list
        // starts empty because onCreateView recreates it.
        lManagerSlots = new LinearLayoutManager(getActivity());
        // The adapter reports a user's wish to book or release a slot through these two callbacks,
        // and each opens its own confirmation dialog.
        agendaSlotAdapter = new AgendaSlotAdapter(agendaSlotArrayList, agendaSelected, getActivity(), new AgendaSlotAdapter.OnItemClickListener() {
            @Override
            public void setAgendaSlot(AgendaSlot agendaSlot) {
                alertSetSlot(agendaSlot);
            }

            @Override
            public void unsetAgendaSlot(AgendaSlot agendaSlot) {
                alertUnsetSlot(agendaSlot);
            }
        });
        recyclerSlots.setAdapter(agendaSlotAdapter);
        recyclerSlots.setLayoutManager(lManagerSlots);
        recyclerSlots.setNestedScrollingEnabled(false);


        // Loads every stored slot whose agenda id matches the shown session.
        agendaSlotArrayList.addAll(agendaSlotDAOImplem.selectByAgenda(eventDatabase, agendaSelected.getId()));

        agendaSlotAdapter.notifyDataSetChanged();

        // The slots section stays visible only when at least one slot was loaded.
        if(agendaSlotArrayList.size() == 0){
            layoutSlots.setVisibility(View.GONE);
        }else{
            layoutSlots.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a custom confirmation dialog from the dialog_cancel_meeting layout. Its title names
     * the session and the slot's start and end times, and its accept button calls setSlot.
     */
    public void alertSetSlot(final AgendaSlot agendaSlot){

        // Keeps the hour and minute fields: "09:30:00" splits into "09", "30", "00" and becomes
        // "09:30". A time with no colon makes the index 1 access throw
        // ArrayIndexOutOfBoundsException.
        String dateStart[] = agendaSlot.getTimeStartLocal(getActivity()).split(":");
        String dateEnd[] = agendaSlot.getTimeEndLocal(getActivity()).split(":");
        String timeStart = dateStart[0] + ":" + dateStart[1];
        String timeEnd = dateEnd[0] + ":" + dateEnd[1];
        String time = timeStart + " - " + timeEnd ;

        String title = getResources().getString(R.string.slot_set_title) + " " + agendaSelected.getName() + " " + getResources().getString(R.string.slots_at) + " "  +time;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        alertDialogBuilder.setView(dialogView);
        // Back presses and outside taps do not close the dialog; only its buttons dismiss it.
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        ImageView icon = dialogView.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);

        TextView dialog_title = dialogView.findViewById(R.id.cancel_meeting_title_text);
        dialog_title.setText(title);

        TextView dialog_message = dialogView.findViewById(R.id.cancel_meeting_text);
        dialog_message.setText(getResources().getString(R.string.sure));

        ImageButton close = dialogView.findViewById(R.id.cancel_meeting_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button no = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        no.setText(getResources().getString(R.string.slots_cancel));

        // ACEPTAR
        Button maybe = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);
        // Sends the booking request and closes the dialog at once. The reply arrives later in
        // parseSetSlot.
        maybe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSlot(agendaSlot);
                alertDialog.dismiss();
            }
        });
        maybe.setText(getResources().getString(R.string.slots_accept));

        // Both buttons are tinted first. The "no" button then gets a new background shape, so it
        // ends up as a brand-coloured outline with a corner radius of 5 and brand-coloured text,
        // while "yes" keeps its tinted filled background.
        maybe.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2,  PreferencesNorralix.getColor(getActivity()));
        gd.setCornerRadius(5);
        no.setBackground(gd);

        no.setTextColor(PreferencesNorralix.getColor(getActivity()));
        alertDialog.show();
    }

    public void setSlot(final AgendaSlot agendaSlot){
        // Posts the booking to REGISTER_URL. A reply that cannot be parsed as the expected JSON is
        // only printed, and a network error shows the no-internet toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseSetSlot(response, agendaSlot);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","session_set_slot");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                // Sends the slot's own id, not the session id, under "id".
                params.put("id", String.valueOf(agendaSlot.getId()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("lang",Locale.getDefault().getLanguage());

                return params;
            }
        };

        //Creamos una peticion para enviar los datos
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Handles the booking reply by its integer error code. Both "error" and "error_name" are
     * required; a reply missing either throws JSONException, which setSlot's listener only prints.
     * Code 0 books the slot locally, codes 3, 5, 7 and 8 each open their own message dialog, and
     * any other code changes nothing.
     */
    public void parseSetSlot(String response, AgendaSlot agendaSlot) throws  JSONException{

        JSONObject jsonObject= new JSONObject(response);

        int error= jsonObject.getInt("error");
        String name= jsonObject.getString("error_name");
        //ERRORES CONTROLADOS
        if(error==0){
            // The favourite is stored for the whole session, not for the single slot.
            PreferencesFavs.addFavoriteSession(getActivity(), agendaSelected.getId());
            // Matches by id against the loaded list so that the object the adapter shows is the
            // one updated, whether or not agendaSlot is that same instance.
            for(AgendaSlot agendaSlotAux:agendaSlotArrayList){
                if(agendaSlotAux.getId()==agendaSlot.getId()){
                    agendaSlotAux.setMy(1);
                    // Raises the stored attendance by one to match the server without fetching the
                    // slots again.
                    agendaSlotAux.setAssistance(agendaSlotAux.getAssistance()+1);
                    agendaSlotDAOImplem.insert(agendaSlotAux, eventDatabase);

                    // Joins the slot's local date and start time with a space so that the whole
                    // value matches the pattern "yyyy-MM-dd HH:mm:ss" below.
                    String date_time = agendaSlotAux.getAgendaDateLocal(getActivity()) + " " + agendaSlotAux.getTimeStartLocal(getActivity());

                    // SimpleDateFormat parses in the device's default time zone, so the resulting
                    // instant assumes the local times above are in that zone.
                    DateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date newDate = null;
                    try {
                        newDate = spf.parse(date_time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    long timestamp = newDate.getTime();
                    // 300000 ms is 5 minutes, so a slot starting at 09:30:00 gets its reminder at
                    // 09:25:00 that day.
                    timestamp -=300000; // schedule the notification 5 minutes before the slot starts
                    NotificationUtils notificationUtils = new NotificationUtils(getContext());
                    // The alarm is scheduled for the session and carries the slot's start text for
                    // the notification.
                    notificationUtils.setAlarmSlotAgenda(timestamp, agendaSelected, agendaSlotAux.getTimeStartLocal(getActivity()));

                }
            }
            // A single notify after the loop redraws the changed rows.
            agendaSlotAdapter.notifyDataSetChanged();
        }
        else if (error==3){
            alertSlotComplete();
        }
        else if (error==5){
            alertAlreadyRegistered();
        }
        else if (error == 7) {
            alertSlotAlreadyTookPlace();
        }
        else if (error == 8) {
            alertSlotBookedAtSameTime();
        }
    }

    /**
     * Asks for confirmation before releasing a booked slot. The title names only the session, with
     * no time range; accepting calls unsetSlot.
     */
    public void alertUnsetSlot(final AgendaSlot agendaSlot){
        String title = getResources().getString(R.string.slot_unset_title) + " " + agendaSelected.getName();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        ImageView icon = dialogView.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);

        TextView dialog_title = dialogView.findViewById(R.id.cancel_meeting_title_text);
        dialog_title.setText(title);

        TextView dialog_message = dialogView.findViewById(R.id.cancel_meeting_text);
        dialog_message.setText(getResources().getString(R.string.sure));

        ImageButton close = dialogView.findViewById(R.id.cancel_meeting_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button no = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        no.setText(getResources().getString(R.string.slots_cancel));

        // ACEPTAR
        Button maybe = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);
        maybe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsetSlot(agendaSlot);
                alertDialog.dismiss();
            }
        });
        maybe.setText(getResources().getString(R.string.slots_accept));

        maybe.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2,  PreferencesNorralix.getColor(getActivity()));
        gd.setCornerRadius(5);
        no.setBackground(gd);

        no.setTextColor(PreferencesNorralix.getColor(getActivity()));
        alertDialog.show();

    }

    public void unsetSlot(final AgendaSlot agendaSlot){
        // Posts the release with the slot id under "id". Parse failures are only printed, and
        // network errors show the no-internet toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseUnsetSlot(response, agendaSlot);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","session_unset_slot");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("id", String.valueOf(agendaSlot.getId()));
                params.put("lang",Locale.getDefault().getLanguage());
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                return params;
            }
        };

        //Creamos una peticion para enviar los datos
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Handles the release reply. Both keys must be present or JSONException is thrown. Code 0
     * releases the slot locally, code 4 opens the not-registered dialog, and any other code
     * changes nothing.
     */
    public void parseUnsetSlot(String response, AgendaSlot agendaSlot) throws  JSONException{

        JSONObject jsonObject= new JSONObject(response);

        int error= jsonObject.getInt("error");
        String name= jsonObject.getString("error_name");

        if(error==0){
            // The whole session is removed from the favourites, mirroring the add in parseSetSlot.
            PreferencesFavs.deleteFavoriteSession(getActivity(), agendaSelected.getId());
            for(AgendaSlot agendaSlotAux:agendaSlotArrayList){
                if(agendaSlotAux.getId()==agendaSlot.getId()){
                    agendaSlotAux.setMy(0);
                    // Lowers the stored attendance by one to match the server, then saves the
                    // slot.
                    agendaSlotAux.setAssistance(agendaSlotAux.getAssistance()-1);
                    agendaSlotDAOImplem.insert(agendaSlotAux, eventDatabase);

                    NotificationUtils notificationUtils = new NotificationUtils(getActivity());
                    // The alarm is removed by session, the same key setAlarmSlotAgenda was given.
                    notificationUtils.removeAlarmSlotAgenda(agendaSelected);
                }
            }
            agendaSlotAdapter.notifyDataSetChanged();
        }
        else if (error==4){
            alertNotRegistered();
        }
    }

    /**
     * Shows a message-only dialog saying the slot is full. The close button and "no" button are
     * hidden and the "yes" button is relabelled OK, so OK is the only way out.
     */
    public void alertSlotComplete(){

        // This runs from a network reply that may arrive after the fragment has left its activity.
        // The check skips the dialog then, because getActivity would be null and getResources
        // would throw.
        if(isAdded() && (getActivity() != null)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false);
            final AlertDialog alertDialog = alertDialogBuilder.create();

            ImageView icon = dialogView.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);

            TextView dialog_title = dialogView.findViewById(R.id.cancel_meeting_title_text);
            dialog_title.setText(agendaSelected.getName());

            TextView dialog_message = dialogView.findViewById(R.id.cancel_meeting_text);
            dialog_message.setText(getResources().getString(R.string.slot_complete));

            ImageButton close = dialogView.findViewById(R.id.cancel_meeting_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            close.setVisibility(View.GONE);

            Button no = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            // OK BUTTON
            Button maybe = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);
            maybe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            maybe.setText("OK");

            maybe.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            gd.setCornerRadius(5);
            no.setBackground(gd);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));
            alertDialog.show();
        }

    }

    /**
     * Message-only dialog for server code 5, shown with the already-registered text. It has the
     * same layout and guard as alertSlotComplete.
     */
    public void alertAlreadyRegistered(){

        if(isAdded() && (getActivity() != null)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false);
            final AlertDialog alertDialog = alertDialogBuilder.create();

            ImageView icon = dialogView.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);

            TextView dialog_title = dialogView.findViewById(R.id.cancel_meeting_title_text);
            dialog_title.setText(agendaSelected.getName());

            TextView dialog_message = dialogView.findViewById(R.id.cancel_meeting_text);
            dialog_message.setText(getResources().getString(R.string.slot_already_registered));

            ImageButton close = dialogView.findViewById(R.id.cancel_meeting_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            close.setVisibility(View.GONE);

            Button no = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            // OK BUTTON
            Button maybe = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);
            maybe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            maybe.setText("OK");

            maybe.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            gd.setCornerRadius(5);
            no.setBackground(gd);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));
            alertDialog.show();
        }
    }

    /**
     * Message-only dialog for server code 7, shown with the "took place" text. Only the OK button
     * is visible.
     */
    public void alertSlotAlreadyTookPlace(){
        if(isAdded() && (getActivity() != null)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false);
            final AlertDialog alertDialog = alertDialogBuilder.create();

            ImageView icon = dialogView.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);

            TextView dialog_title = dialogView.findViewById(R.id.cancel_meeting_title_text);
            dialog_title.setText(agendaSelected.getName());

            TextView dialog_message = dialogView.findViewById(R.id.cancel_meeting_text);
            dialog_message.setText(getString(R.string.slot_tookplace));

            ImageButton close = dialogView.findViewById(R.id.cancel_meeting_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            close.setVisibility(View.GONE);

            Button no = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            // OK BUTTON
            Button maybe = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);
            maybe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            maybe.setText("OK");

            maybe.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            gd.setCornerRadius(5);
            no.setBackground(gd);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));
            alertDialog.show();
        }
    }

    /**
     * Message-only dialog for server code 8, shown with the "booked at the same time" text. Only
     * the OK button is visible.
     */
    public void alertSlotBookedAtSameTime(){
        if(isAdded() && (getActivity() != null)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false);
            final AlertDialog alertDialog = alertDialogBuilder.create();

            ImageView icon = dialogView.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);

            TextView dialog_title = dialogView.findViewById(R.id.cancel_meeting_title_text);
            dialog_title.setText(agendaSelected.getName());

            TextView dialog_message = dialogView.findViewById(R.id.cancel_meeting_text);
            dialog_message.setText(getString(R.string.slot_booktime));

            ImageButton close = dialogView.findViewById(R.id.cancel_meeting_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            close.setVisibility(View.GONE);

            Button no = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            // OK BUTTON
            Button maybe = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);
            maybe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            maybe.setText("OK");

            maybe.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            gd.setCornerRadius(5);
            no.setBackground(gd);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));
            alertDialog.show();
        }
    }

    /**
     * Message-only dialog for release code 4, shown with the not-registered text and guarded like
     * the other reply dialogs.
     */
    public void alertNotRegistered(){

        if(isAdded() && (getActivity() != null)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false);
            final AlertDialog alertDialog = alertDialogBuilder.create();

            ImageView icon = dialogView.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);

            TextView dialog_title = dialogView.findViewById(R.id.cancel_meeting_title_text);
            dialog_title.setText(agendaSelected.getName());

            TextView dialog_message = dialogView.findViewById(R.id.cancel_meeting_text);
            dialog_message.setText(getResources().getString(R.string.slot_not_registered));

            ImageButton close = dialogView.findViewById(R.id.cancel_meeting_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            close.setVisibility(View.GONE);

            Button no = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            // OK BUTTON
            Button maybe = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);
            maybe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            maybe.setText("OK");

            maybe.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            gd.setCornerRadius(5);
            no.setBackground(gd);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));
            alertDialog.show();
        }
    }

    //Waiting_list
    public void alertAddQueue(){

        // Builds the title from two resource strings around the session name, so the translations
        // decide the word order.
        String title = getResources().getString(R.string.queue_add_title1) + " " + agendaSelected.getName() + " " + getResources().getString(R.string.queue_add_title2) ;
        String message = getResources().getString(R.string.queue_add_message);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        ImageView icon = dialogView.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);

        TextView dialog_title = dialogView.findViewById(R.id.cancel_meeting_title_text);
        dialog_title.setText(title);

        TextView dialog_message = dialogView.findViewById(R.id.cancel_meeting_text);
        dialog_message.setText(message);

        ImageButton close = dialogView.findViewById(R.id.cancel_meeting_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button no = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        no.setText(getResources().getString(R.string.slots_cancel));

        // ACEPTAR
        Button maybe = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);
        maybe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the join request and closes the dialog at once; the boxes switch only when
                // parseAddQueue sees success.
                addQueue();
                alertDialog.dismiss();
            }
        });
        maybe.setText(getResources().getString(R.string.slots_accept));

        maybe.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2,  PreferencesNorralix.getColor(getActivity()));
        gd.setCornerRadius(5);
        no.setBackground(gd);

        no.setTextColor(PreferencesNorralix.getColor(getActivity()));
        alertDialog.show();

    }

    public void addQueue(){
        // Posts the join request with the session id under "session", unlike the slot calls, which
        // use "id". Parse failures are only printed.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseAddQueue(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","session_add_queue");
                params.put("lang",Locale.getDefault().getLanguage());
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("session", String.valueOf(agendaSelected.getId()));
                return params;
            }
        };

        //Creamos una peticion para enviar los datos
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Only changes views while the fragment is attached. Code 0 shows the registered box, sets
     * in_queue to 1 and saves the session, so the flag persists when the screen is reopened. Any
     * other code opens the already-in-queue dialog.
     */
    public void parseAddQueue(String response) throws  JSONException{
        if(isAdded() && (getActivity() != null)) {
            JSONObject jsonObject = new JSONObject(response);

            int error = jsonObject.getInt("error");
            String name = jsonObject.getString("error_name");
            //ERRORES CONTROLADOS
            if (error == 0) {
                waiting_registered.setVisibility(View.VISIBLE);
                waiting_not_registered.setVisibility(View.GONE);
                agendaSelected.setIn_queue(1);
                agendaDAOImplem.insert(agendaSelected, eventDatabase);
            } else {
                alertQueueAlreadyRegistered();
            }
        }
    }

    /**
     * Asks for confirmation before leaving the waiting list; accepting calls removeQueue.
     */
    public void alertRemoveQueue(){

        String title = getResources().getString(R.string.queue_remove_title);
        String message = getResources().getString(R.string.sure);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        ImageView icon = dialogView.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);

        TextView dialog_title = dialogView.findViewById(R.id.cancel_meeting_title_text);
        dialog_title.setText(title);

        TextView dialog_message = dialogView.findViewById(R.id.cancel_meeting_text);
        dialog_message.setText(message);

        ImageButton close = dialogView.findViewById(R.id.cancel_meeting_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button no = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        no.setText(getResources().getString(R.string.slots_cancel));

        // ACEPTAR
        Button maybe = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);
        maybe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeQueue();
                alertDialog.dismiss();
            }
        });
        maybe.setText(getResources().getString(R.string.slots_accept));

        maybe.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2,  PreferencesNorralix.getColor(getActivity()));
        gd.setCornerRadius(5);
        no.setBackground(gd);

        no.setTextColor(PreferencesNorralix.getColor(getActivity()));
        alertDialog.show();
    }

    public void removeQueue(){
        // Posts the leave request with the session id. A network error shows the no-internet
        // toast, and parse failures are only printed.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseRemoveQueue(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","session_remove_queue");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("session", String.valueOf(agendaSelected.getId()));
                return params;
            }
        };

        //Creamos una peticion para enviar los datos
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * The reverse of parseAddQueue. Code 0 shows the join box again, sets in_queue to 0 and saves
     * the session; any other code shows a generic toast.
     */
    public void parseRemoveQueue(String response) throws  JSONException{
        if(isAdded() && (getActivity() != null)) {

            JSONObject jsonObject = new JSONObject(response);

            int error = jsonObject.getInt("error");
            String name = jsonObject.getString("error_name");
            //ERRORES CONTROLADOS
            if (error == 0) {
                waiting_registered.setVisibility(View.GONE);
                waiting_not_registered.setVisibility(View.VISIBLE);
                agendaSelected.setIn_queue(0);
                agendaDAOImplem.insert(agendaSelected, eventDatabase);
            } else {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Message-only dialog for any non-zero join code, shown with the already-in-queue text.
     */
    public void alertQueueAlreadyRegistered(){
        if(isAdded() && (getActivity() != null)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false);
            final AlertDialog alertDialog = alertDialogBuilder.create();

            ImageView icon = dialogView.findViewById(R.id.cancel_meeting_icon);
            icon.setVisibility(View.GONE);

            TextView dialog_title = dialogView.findViewById(R.id.cancel_meeting_title_text);
            dialog_title.setText(agendaSelected.getName());

            TextView dialog_message = dialogView.findViewById(R.id.cancel_meeting_text);
            dialog_message.setText(getResources().getString(R.string.queue_already_registered));

            ImageButton close = dialogView.findViewById(R.id.cancel_meeting_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            close.setVisibility(View.GONE);

            Button no = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            no.setVisibility(View.GONE);

            // OK BUTTON
            Button maybe = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);
            maybe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            maybe.setText("OK");

            maybe.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, PreferencesNorralix.getColor(getActivity()));
            gd.setCornerRadius(5);
            no.setBackground(gd);

            no.setTextColor(PreferencesNorralix.getColor(getActivity()));
            alertDialog.show();
        }
    }

    public void changeAgendaState(View view){
        // Toggles the registration: getMy of 1 sends 0, and any other value sends 1.
        if(agendaSelected.getMy(getActivity()) == 1)
        {
            changeFav(0);
        }
        else{
            changeFav(1);
        }
    }

    /**
     * Posts a set or unset of the session in the favourites endpoint: "set" carries fav and
     * "content" the session id. The local state changes only in parseChangeFav.
     */
    public void changeFav (final int fav){

        //Creamos el request
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://events.example/api/favorites.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A malformed reply is reported with the same toast as a network
                            // error.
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
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","set");
                params.put("os","android");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("type","session");
                params.put("set", String.valueOf(fav));
                params.put("content", String.valueOf(agendaSelected.getId()));

                return params;
            }
        };

        //Creamos una peticion para enviar los datos
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    public void parseChangeFav(String response, int fav) throws  JSONException, IOException {

        JSONObject jsonObject= new JSONObject(response);
        JSONObject error= jsonObject.getJSONObject("error");
        // This endpoint nests the error as an object holding "code" and "message". The other
        // endpoints here return a top-level int "error". A response without these keys throws
        // JSONException, which the caller reports with a toast.
        int codigo= error.getInt("code");
        String mensaje=error.getString("message");

        // The direction comes from getMy as read now, not from fav. For a limited session where
        // getMy is 0, assistants goes up by one and the box switches to the registered style.
        // Otherwise assistants goes down by one and the count is shown again: with 1 place left it
        // reads "1 " plus the singular word. Sessions that are not limited only update the
        // favourites.
        if (codigo==0){
            if(agendaSelected.getLimited() == 0){
                if(agendaSelected.getMy(getActivity()) == 0)
                {
                    PreferencesFavs.addFavoriteSession(getActivity(), agendaSelected.getId());
                }
                else {
                    PreferencesFavs.deleteFavoriteSession(getActivity(), agendaSelected.getId());
                }
            }
            else {
                if(agendaSelected.getMy(getActivity()) == 0){
                    agendaSelected.setAssistants(agendaSelected.getAssistants() + 1);
                    agenda_limited_register.setText(getResources().getString(R.string.limited_agenda_registered));
                    agenda_limited_assistnats.setText("");
                    agenda_limited_layout.setBackgroundColor(getResources().getColor(R.color.green_agenda_register));
                    agenda_limited_register.setTextColor(getResources().getColor(R.color.white));
                    agenda_limited_assistnats.setTextColor(getResources().getColor(R.color.white));
                    PreferencesFavs.addFavoriteSession(getActivity(), agendaSelected.getId());
                }
                else {
                    agendaSelected.setAssistants(agendaSelected.getAssistants() - 1);
                    agenda_limited_register.setText(getResources().getString(R.string.limited_agenda_register));
                    if(agendaSelected.getAssistantsLeft() == 1){
                        agenda_limited_assistnats.setText(agendaSelected.getAssistantsLeft() + " " + getString(R.string.left_singular));
                    }else {
                        agenda_limited_assistnats.setText(agendaSelected.getAssistantsLeft() + " " + getString(R.string.left));
                    }
                    GradientDrawable gd = new GradientDrawable();
                    gd.setStroke(1 , getResources().getColor(R.color.green_agenda_register));
                    gd.setColor(getResources().getColor(R.color.white));
                    agenda_limited_layout.setBackground(gd);
                    agenda_limited_register.setTextColor(getResources().getColor(R.color.green_agenda_register));
                    agenda_limited_assistnats.setTextColor(getResources().getColor(R.color.green_agenda_register));
                    PreferencesFavs.deleteFavoriteSession(getActivity(), agendaSelected.getId());
                }
            }
            // Saves the changed session in both branches, so the assistant count and registration
            // state persist.
            agendaDAOImplem.insert(agendaSelected, eventDatabase);

        }else{
            // Shows the server's own message for any non-zero code.
            Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
        }
    }

    //obtain all the speakers associated with the selected agenda and show them in the RecyclerView
    public void showSpeakers(){
        // Loads each speaker named in the session's comma-separated id list from the local
        // database and shows them in a list. Entries are neither trimmed nor skipped when empty,
        // so "4, 7" or "4,,7" makes Integer.parseInt throw NumberFormatException.
        String speakers;
        String[] separated;
        speakers = agendaSelected.getList_speakers();

        int idSpeaker;

        if(!speakers.equals("")){
            layoutSpeakers.setVisibility(View.VISIBLE);
            separated = speakers.split(",");
            for (String s1: separated){
                idSpeaker = Integer.parseInt(s1);
                Speaker speaker = speakersDAOImplem.selectSpeaker(eventDatabase, idSpeaker);
                // Speakers whose looked-up id is 0 are left out of the list.
                if(speaker.getId() != 0){
                    speakers2ArrayList.add(speaker);
                }
            }
            speakers2Adapter = new DetailBoardSpeakersAdapter(getActivity(), speakers2ArrayList, new DetailBoardSpeakersAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Speaker speaker) {
                    // Opens the detail screen with a one-item list, index 0 and single set to 1,
                    // so it shows only the tapped speaker.
                    if(speaker.getId() != 0 ){
                        ArrayList<Speaker> speaker_selected = new ArrayList<>();
                        speaker_selected.clear();
                        speaker_selected.add(speaker);

                        Intent intent = new Intent(getActivity(), DetailSpeakerActivity.class);
                        Bundle bundle =new Bundle();
                        intent.putExtra("indexSpeaker", 0);
                        intent.putExtra("listaSpeakers", speaker_selected);
                        intent.putExtra("single", 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            recyclerSpeakers.setAdapter(speakers2Adapter);
        }
        else{
            layoutSpeakers.setVisibility(View.GONE);
        }

        Log.e("daksjndagesel", "showSpeakers: " + agendaSelected.getSpeakers());
    }

    /**
     * Works like showSpeakers for the moderator id list, but finds its layout and recycler through
     * the passed view and keeps them in locals. Empty entries are skipped, so "4,,7" gives two
     * moderators, and "4, 7" still throws because entries are not trimmed.
     */
    public void showModerators(View view){
        String[] separated;
        String listModerators;
        ConstraintLayout layoutModerators = (ConstraintLayout) view.findViewById(R.id.layoutModeratorsListDetail);
        ArrayList<Speaker> moderators = new ArrayList<>();

        RecyclerView recyclerModerators = (RecyclerView) view.findViewById(R.id.recycler_detail_agenda_moderators);
        RecyclerView.LayoutManager lManager = new LinearLayoutManager(getActivity());
        recyclerModerators.setLayoutManager(lManager);
        recyclerModerators.setNestedScrollingEnabled(false);

        listModerators = agendaSelected.getList_moderators();

        int idModerator;

        if(!listModerators.equals("")){
            layoutModerators.setVisibility(View.VISIBLE);
            separated = listModerators.split(",");
            for (String s1: separated){
                if(!s1.equals("")){
                    idModerator = Integer.parseInt(s1);
                    Speaker sp;
                    sp = speakersDAOImplem.selectSpeaker(eventDatabase, idModerator);
                    // Unlike showSpeakers, every looked-up row is added, id 0 included. The click
                    // handler below ignores rows with id 0.
                    moderators.add(sp);
                }
           }

            DetailBoardSpeakersAdapter moderatorsAdapter = new DetailBoardSpeakersAdapter(getActivity(), moderators, new DetailBoardSpeakersAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Speaker speaker) {
                    if(speaker.getId() != 0 ){
                        ArrayList<Speaker> speaker_selected = new ArrayList<>();
                        speaker_selected.clear();
                        speaker_selected.add(speaker);

                        Intent intent = new Intent(getActivity(), DetailSpeakerActivity.class);
                        Bundle bundle =new Bundle();
                        intent.putExtra("indexSpeaker", 0);
                        intent.putExtra("listaSpeakers", speaker_selected);
                        intent.putExtra("single", 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            recyclerModerators.setAdapter(moderatorsAdapter);
            moderatorsAdapter.notifyDataSetChanged();
        }
        else{
            layoutModerators.setVisibility(View.GONE);
        }
    }

    //obtain all the sponsors associated with the selected agenda and show them in the RecyclerView
    public void showSponsors(){
        String sponsors;
        String[] separated;
        sponsors = agendaSelected.getList_sponsors();

        int idSponsor;
        if(!sponsors.equals("")){
            layoutSponsors.setVisibility(View.VISIBLE);
            separated = sponsors.split(",");

            for (String s1: separated){
                idSponsor= Integer.parseInt(s1);
                Sponsor sponsor = sponsorDAOImplem.selectSponsor(eventDatabase, idSponsor);
                if(sponsor.getId() != 0){
                    sponsorArrayList.add(sponsor);
                }
            }

            Sponsor2Adapter sponsor2Adapter = new Sponsor2Adapter(getActivity(), sponsorArrayList, new  Sponsor2Adapter.OnItemClickListener() {
                @Override
                public void onItemClick(Sponsor sponsor) {
                    // Records the sponsor interaction through the page-access API before the event
                    // check, so it is recorded even for the event that skips the detail screen.
                    new AccesPageAPI(getActivity(), 53).addInteractionContent(sponsor.getId());
                    // For this one event id the detail screen is not opened; for any other event,
                    // tapping opens the sponsor's detail.
                    if(PreferencesNorralix.getIdEvent(getContext()) != 5143){
                        ArrayList<Sponsor> sponsor_selected = new ArrayList<>();
                        sponsor_selected.clear();
                        sponsor_selected.add(sponsor);

                        Intent intent = new Intent(getActivity(), DetailSponsorActivity.class);
                        Bundle bundle =new Bundle();
                        intent.putExtra("listaSponsors",sponsor_selected);
                        intent.putExtra("indexSponsor", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
            recyclerSponsors.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            recyclerSponsors.setAdapter(sponsor2Adapter);

            // The section is hidden when every listed id looked up as 0, even though the list
            // string was non-empty.
            if(sponsorArrayList.size()==0){
                layoutSponsors.setVisibility(View.GONE);
            }
        }
        else{
            layoutSponsors.setVisibility(View.GONE);
        }
    }

    /**
     * Loads all stored categories and keeps those whose id appears in the session's category
     * string. With no stored categories the tag list is hidden.
     */
    public void cargarCategorias(){
        allCategories.addAll(catAgendaDAOImplem.select(eventDatabase));
        if(allCategories.size() > 0){
            // "[3, 8]" becomes "3, 8" and splits into "3" and " 8". Each entry is trimmed before
            // parsing, and "[]" yields one empty entry, which is skipped, so no tags are shown.
            String[] cadena = agendaSelected.getCategories().replace("[", "").replace("]", "").trim().split(",");
            // The outer loop runs over stored categories, so tags follow database order rather
            // than the session's order, and an id repeated in the string adds its category twice.
            for(CatAgenda categoria : allCategories)
            {
                for(String idCategoria : cadena)
                {
                if(!idCategoria.equals("")){
                    if(Integer.parseInt(idCategoria.trim()) == categoria.getId())
                    {
                        catAgendas.add(categoria);
                    }
                }
                }
            }
            tagsAdapter = new TagsAgendaAdapter(catAgendas, getActivity());
            recyclerTags.setAdapter(tagsAdapter);
        }
        else{
            recyclerTags.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the first two colon-separated fields of a time, so "14:05:00" becomes "14:05". A
     * string with no colon makes the index 1 access throw ArrayIndexOutOfBoundsException.
     */
    public String parseFecha(String cadena){
        String nuevaCadena, tiempo[], aux;
        tiempo=cadena.split(":");
        aux=tiempo[0];
        aux+=":";
        aux+=tiempo[1];

        nuevaCadena=aux;
        return nuevaCadena;
    }

    //Rate Agenda

    private void rateDetailagenda(final int rate){

        // The rate parameter hides the RatingBar field of the same name, which is why the error
        // handler below reaches the bar through AgendaInfoFragment.this.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONrateDetailagenda(response,rate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        },new Response.ErrorListener() {
            // On network failures the user is told, the bar goes back to the stored rating, and the
            // local record is unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
                // The bar is reset only while the fragment is attached; a reply arriving after
                // detachment changes nothing.
                if(isAdded() && (getActivity() != null)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    // Detaches the listener around the reset so that restoring the stored rating
                    // does not open the confirmation dialog again.
                    final RatingBar.OnRatingBarChangeListener onChangeListener = AgendaInfoFragment.this.rate.getOnRatingBarChangeListener();
                    AgendaInfoFragment.this.rate.setOnRatingBarChangeListener(null);
                    AgendaInfoFragment.this.rate.setRating(agendaSelected.getMy_rate());
                    AgendaInfoFragment.this.rate.setOnRatingBarChangeListener(onChangeListener);
                }
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","session_set_rate");
                params.put("session", String.valueOf(agendaSelected.getId()));
                params.put("os","android");
                // Sends the whole-star value produced by the cast in the rating dialog.
                params.put("rate",String.valueOf(rate));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                return params;
            }
        };

        //Creamos una peticion para enviar los datos
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Requires both keys, or JSONException is thrown and only printed. On code 0 the times_rated
     * counter goes up only when getRated is 0, so a repeat rating is not counted twice; then
     * my_rate is set and updateRate saves the session. Non-zero codes change nothing locally.
     */
    private void parseJSONrateDetailagenda(String response, int rating) throws  JSONException{
        JSONObject jsonObject= new JSONObject(response);
        int error= jsonObject.getInt("error");
        String name= jsonObject.getString("error_name");

        if(error == 0){
            if(agendaSelected.getRated() == 0){
                agendaSelected.setTimes_rated(agendaSelected.getTimes_rated()+1);
            }
            agendaSelected.setMy_rate(rating);
            agendaDAOImplem.updateRate(eventDatabase, agendaSelected);
        }
    }
}
