/*
 * Binds a list of Agenda items to RecyclerView rows, using a tablet or phone row layout and
 * filling each row in one of two ways. A speed-meeting row looks up the attendee and session
 * synchronously. A regular-session row decides the bookmark, the registration label, the time
 * range, the location and the people. Speaker, moderator and sponsor lists load in AsyncTask
 * subclasses on the thread pool, and each task drops its result if the row's TextView tag no
 * longer points to the Agenda it started for. Taps go out through OnItemClickListener. A final
 * block shared by both paths styles the date card and, in webinar mode, shows it only where the
 * date changes.
 */
package com.norralix.brand2019.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.SPSession;
import com.norralix.brand2019.SpeedMeetings.SpeedMeeting;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.SpeakersDAOImplem;
import com.norralix.brand2019.dao.SponsorDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.model.Sponsor;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Adapter state is set once in the constructor; each bind reads the shared list and the injected
 * DAOs, and the background tasks reach these fields through the enclosing instance.
 */
public class AgendaAdapter3 extends RecyclerView.Adapter<AgendaAdapter3.MyViewHolder> {

    /**
     * Held by reference, not copied, so any caller that changes this list must notify the adapter
     * before the next layout pass.
     */
    private ArrayList<Agenda> agendaArrayList;
    private Context context;
    /**
     * Receives all three row callbacks; the handlers created during binding capture both this
     * listener and the bound Agenda.
     */
    private final OnItemClickListener listener;

    /**
     * These three are read only inside the doInBackground methods of the nested tasks; the
     * speed-meeting branch fetches its own database instance instead.
     */
    private EventDatabase eventDatabase;
    private SpeakersDAOImplem speakersDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;

    /**
     * Read only in the final block of onBindViewHolder, where it switches between per-date header
     * cards and the plain status bar.
     */
    boolean type_webinar = false;

    public AgendaAdapter3(ArrayList<Agenda> agendaArrayList,
                          Context context,
                          EventDatabase eventDatabase,
                          SpeakersDAOImplem speakersDAOImplem, SponsorDAOImplem sponsorDAOImplem, boolean type_webinar,
                          OnItemClickListener listener) {
        this.agendaArrayList = agendaArrayList;
        this.context = context;
        this.listener = listener;
        this.eventDatabase = eventDatabase;
        this.speakersDAOImplem = speakersDAOImplem;
        this.sponsorDAOImplem = sponsorDAOImplem;
        this.type_webinar=type_webinar;
    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }

    /**
     * onItemClick fires only for rows whose hidden flag is 0, onBookmarkClick only where the star
     * is shown, and onLimitedClick from the registration label on priced or limited sessions.
     */
    public interface OnItemClickListener {
        void onItemClick(Agenda item);
        void onBookmarkClick(Agenda item);
        void onLimitedClick(Agenda item);
    }

    /**
     * Caches view lookups for one row so rebinding does not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView hour;
        public TextView speakers;
        public TextView moderators;
        public TextView location;
        public ImageView bookmark;
        public LinearLayout linearLayoutSpeakers;
        public LinearLayout linearLayoutModerators;
        public LinearLayout linearLayoutLocation;
        public LinearLayout linearLayoutHour;
        public View status;
        public CardView date_card;
        public View date_status;
        public TextView date;
        public LinearLayout date_view;
        public TextView agendaLimited;
        /**
         * These five views exist only in the tablet layout and stay null on phones, so any code
         * touching them must sit behind the same isTablet check.
         */
        public RecyclerView speakersRecycler;
        public RecyclerView moderatorsRecycler;
        public RecyclerView sponsorsRecycler;
        public LinearLayout linearLayoutSponsors;
        public TextView sponsors;

        public MyViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.agendaName);
            hour = v.findViewById(R.id.agendaHour);
            speakers = v.findViewById(R.id.agendaSpeaker);
            moderators = v.findViewById(R.id.agendaModerator);
            location = v.findViewById(R.id.agendaLocation);
            bookmark = v.findViewById(R.id.agendaMy);
            linearLayoutSpeakers = v.findViewById(R.id.layoutSpeakerAgenda);
            linearLayoutModerators = v.findViewById(R.id.layoutModeratorAgenda);
            linearLayoutLocation = v.findViewById(R.id.layoutLocationAgenda);
            linearLayoutHour = v.findViewById(R.id.layoutHourAgenda);
            status = v.findViewById(R.id.status_agenda);
            date_card=(CardView)v.findViewById(R.id.agenda_date_card);
            date_status=v.findViewById(R.id.agenda_date_status);
            date=(TextView)v.findViewById(R.id.agenda_date);
            date_view=(LinearLayout)v.findViewById(R.id.agenda_date_layout);
            agendaLimited=(TextView)v.findViewById(R.id.agendaLimited);

            // Uses the same isTablet test as onCreateViewHolder, so these ids are only looked up
            // in the layout that contains them.
            if(PreferencesApp.isTablet(context)){
                speakersRecycler = v.findViewById(R.id.agendaSpeakerRecycler);
                moderatorsRecycler = v.findViewById(R.id.agendaModeratorRecycler);
                sponsorsRecycler = v.findViewById(R.id.agendaSponsorRecycler);
                linearLayoutSponsors=v.findViewById(R.id.layoutSponsorAgenda);
                sponsors=v.findViewById(R.id.agendaSponsor);
            }
        }
        public void bind(final Agenda agenda, final OnItemClickListener listener) {
            // The row click is attached only for items whose hidden flag is 0. For other values,
            // the listener is cleared.
            if(agenda.getHidden()==0){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(agenda);
                    }
                });
            }else{
                itemView.setOnClickListener(null);
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The layout is chosen from isTablet alone; the view type argument is ignored, so every
        // row of this adapter uses the same layout.
        if(PreferencesApp.isTablet(context)){
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_listview_agenda_tablet, viewGroup, false);
            return new MyViewHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_agenda2, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {
        final Agenda agenda = agendaArrayList.get(position);

        // bind runs first on every rebind so a recycled row never keeps the click handler of the
        // item it showed before.
        myViewHolder.bind(agenda, listener);

        // Each tag marks which Agenda the row shows right now. The async tasks compare this tag by
        // reference in onPostExecute and discard results meant for an item the row no longer
        // displays.
        myViewHolder.speakers.setTag(agenda);
        myViewHolder.moderators.setTag(agenda);
        // The sponsors TextView exists only in the tablet layout, so its tag is set only there.
        if(PreferencesApp.isTablet(context)){
            myViewHolder.sponsors.setTag(agenda);
        }

        // Speed-meeting rows hide the people sections, the bookmark and the registration label,
        // then show attendee, time and session instead of agenda data.
        if(agenda.getSpeedMeeting()!=null){
            myViewHolder.agendaLimited.setVisibility(View.GONE);

            final SpeedMeeting speedMeeting = agenda.getSpeedMeeting();

            myViewHolder.linearLayoutModerators.setVisibility(View.GONE);
            myViewHolder.linearLayoutSpeakers.setVisibility(View.GONE);
            myViewHolder.bookmark.setVisibility(View.GONE);
            myViewHolder.status.setVisibility(View.VISIBLE);
            myViewHolder.status.setBackgroundColor(PreferencesNorralix.getColor(context));


            // This lookup runs synchronously on the main thread during binding; the local variable
            // shadows the adapter's eventDatabase field.
            EventDatabase eventDatabase= EventDatabase.getInstance(context);
            DAOFactory daoFactory = new DAOFactory();
            Attendee attendee = daoFactory.createAttendeeDAO().selectAttendee(eventDatabase,speedMeeting.getUser());

            // An attendee id of 0 is treated as not found, so only the prefix label is shown
            // without a name.
            if(attendee.getId()!=0){
                myViewHolder.name.setText(context.getResources().getString(R.string.add_calendar_meeting_with)
                        +" "+attendee.getName(context)+" "+attendee.getLastName(context));
            }else{
                myViewHolder.name.setText(context.getResources().getString(R.string.add_calendar_meeting_with));
            }


            String timestart=speedMeeting.getTimeStartLocal(context);

            String timeend=speedMeeting.getTimeEndLocal(context);

            // parseDateStart keeps the first two colon-separated parts and the split takes them
            // apart again; for a start of "09:30:00", the result is "09:30" and then ["09","30"].
            String [] timestart_ = parseDateStart(timestart).split(":");

            String [] timeend_ = parseDateStart(timeend).split(":");

            // For a start of "09:30:00" and an end of "10:15:00", the label reads "09:30 - 10:15".
            myViewHolder.hour.setText(timestart_[0]+":"+timestart_[1]+" - "+timeend_[0]+":"+timeend_[1]);

            // location
            myViewHolder.linearLayoutLocation.setVisibility(View.GONE);
            // The location starts hidden and appears only if a session in the shared static list
            // has this meeting's session id; when several match, the last one's name stays.
            for(SPSession spSession :MapNorralixActivity.meeting_sessions){
                if(spSession.getId()==speedMeeting.getSession()){
                    myViewHolder.linearLayoutLocation.setVisibility(View.VISIBLE);
                    myViewHolder.location.setText(spSession.getName());
                }
            }
        }else{
            // HIDDEN
            if(agenda.getHidden()==1){
                myViewHolder.status.setVisibility(View.INVISIBLE);
            }else{
                myViewHolder.status.setVisibility(View.VISIBLE);
                myViewHolder.status.setBackgroundColor(PreferencesNorralix.getColor(context));
            }

            // MY
            if(agenda.getSlot()==0 && agenda.getLimited()==0){
                if (agenda.getMy(context)==1){
                    myViewHolder.bookmark.setImageResource(R.drawable.ic_star_new);
                }else{
                    myViewHolder.bookmark.setImageResource(R.drawable.ic_star_new_empty);
                }
                myViewHolder.bookmark.setColorFilter(PreferencesNorralix.getColor(context), PorterDuff.Mode.SRC_IN);
                myViewHolder.bookmark.setVisibility(View.VISIBLE);
                // A new handler is attached on every bind so that the tap reports the Agenda now
                // shown in this row.
                myViewHolder.bookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onBookmarkClick(agenda);
                    }
                });
            }else{
                myViewHolder.bookmark.setVisibility(View.GONE);
            }


            // paid
            if(agenda.getPrice()>0){
                myViewHolder.bookmark.setVisibility(View.GONE);
            }

            // Non-limited sessions show the label only when priced: registered users see an
            // outlined label, users without event access see a fixed outlined text, and the rest
            // see a fixed purchase text on a brand-colored fill.
            if(agenda.getLimited()==0){
                // not limited
                if(agenda.getPrice()>0){
                    myViewHolder.agendaLimited.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onLimitedClick(agenda);
                        }
                    });
                    myViewHolder.agendaLimited.setVisibility(View.VISIBLE);
                    // getMy returning 1 takes priority over the access check, so a registered user
                    // always sees the registered label here.
                    if (agenda.getMy(context)==1){
                        // REGISTRADO
                        myViewHolder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_registered));
                        myViewHolder.agendaLimited.setTextColor(Color.BLACK);

                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(Color.WHITE);
                        gradientDrawable.setStroke(2, Color.BLACK);
                        gradientDrawable.setCornerRadius(5);
                        myViewHolder.agendaLimited.setBackground(gradientDrawable);
                    }else{
                        // NOT REGISTERED
                        if(agenda.getEvent_available()==0){
                            // sin acceso sesion
                            myViewHolder.agendaLimited.setText("Sin acceso");
                            myViewHolder.agendaLimited.setTextColor(Color.BLACK);

                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(Color.WHITE);
                            gradientDrawable.setStroke(2, Color.BLACK);
                            gradientDrawable.setCornerRadius(5);
                            myViewHolder.agendaLimited.setBackground(gradientDrawable);
                        }else{
                            // con acceso
                            myViewHolder.agendaLimited.setText("Comprar entrada a sesión");
                            myViewHolder.agendaLimited.setTextColor(Color.WHITE);

                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(PreferencesNorralix.getColor(context));
                            gradientDrawable.setStroke(2, PreferencesNorralix.getColor(context));
                            gradientDrawable.setCornerRadius(5);
                            myViewHolder.agendaLimited.setBackground(gradientDrawable);
                        }
                    }
                }else{
                    // Free, non-limited sessions need no registration label.
                    myViewHolder.agendaLimited.setVisibility(View.GONE);
                }
            }else{
                // limited
                myViewHolder.agendaLimited.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLimitedClick(agenda);
                    }
                });
                myViewHolder.agendaLimited.setVisibility(View.VISIBLE);
                if (agenda.getMy(context)==1){
                    myViewHolder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_registered));
                    myViewHolder.agendaLimited.setTextColor(Color.BLACK);

                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.WHITE);
                    gradientDrawable.setStroke(2, Color.BLACK);
                    gradientDrawable.setCornerRadius(5);
                    myViewHolder.agendaLimited.setBackground(gradientDrawable);
                }else if((agenda.getCapacity()-agenda.getAssistants())<=0){
                    // completo
                    myViewHolder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_completed));
                    myViewHolder.agendaLimited.setTextColor(Color.BLACK);

                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.WHITE);
                    gradientDrawable.setStroke(2, Color.BLACK);
                    gradientDrawable.setCornerRadius(5);
                    myViewHolder.agendaLimited.setBackground(gradientDrawable);
                }else{
                    // A priced session with seats left uses the same access rule as the
                    // non-limited branch above.
                    if(agenda.getPrice()>0){
                        if(agenda.getEvent_available()==0){
                            // sin permiso sesion
                            myViewHolder.agendaLimited.setText("Sin acceso");
                            myViewHolder.agendaLimited.setTextColor(Color.BLACK);

                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(Color.WHITE);
                            gradientDrawable.setStroke(2, Color.BLACK);
                            gradientDrawable.setCornerRadius(5);
                            myViewHolder.agendaLimited.setBackground(gradientDrawable);
                        }else{
                            // con permiso
                            myViewHolder.agendaLimited.setText("Comprar entrada a sesión");
                            myViewHolder.agendaLimited.setTextColor(Color.WHITE);

                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(PreferencesNorralix.getColor(context));
                            gradientDrawable.setStroke(2, PreferencesNorralix.getColor(context));
                            gradientDrawable.setCornerRadius(5);
                            myViewHolder.agendaLimited.setBackground(gradientDrawable);
                        }
                    }else{
                        // disponible
                        myViewHolder.agendaLimited.setText(context.getResources().getString(R.string.limited_agenda_register));
                        myViewHolder.agendaLimited.setTextColor(Color.WHITE);

                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(PreferencesNorralix.getColor(context));
                        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(context));
                        gradientDrawable.setCornerRadius(5);
                        myViewHolder.agendaLimited.setBackground(gradientDrawable);
                    }

                }
            }


            // DATE
            if(agenda.getNo_end_time() == 1){
                myViewHolder.hour.setText(parseDateStart(agenda.getTimeStartLocal(context)));
            }else{
                if(agenda.getTimeStartLocal(context).equals(agenda.getTimeEndLocal(context))){
                    myViewHolder.hour.setText(parseDateStart(agenda.getTimeStartLocal(context)));
                }else{
                    myViewHolder.hour.setText(parseDateStart(agenda.getTimeStartLocal(context))+" - "+ parseDateStart(agenda.getTimeEndLocal(context)));
                }
            }


            // NAME
            myViewHolder.name.setText(agenda.getName());

            PreferencesApp.showDateTooltip(myViewHolder.hour,context);

            // LOCATION
            if(agenda.getLocation().equals("")){
                myViewHolder.linearLayoutLocation.setVisibility(View.GONE);
            }else{
                myViewHolder.linearLayoutLocation.setVisibility(View.VISIBLE);
                myViewHolder.location.setText(agenda.getLocation());
            }

            // The texts are cleared before each task starts so a recycled row does not show the
            // previous item's names while loading. The tasks run in parallel on the thread pool,
            // not on the serial executor.
            if(PreferencesApp.isTablet(context)){
                myViewHolder.speakers.setText("");
                new select_speakers_recycler(myViewHolder.speakers,agenda,myViewHolder.linearLayoutSpeakers,myViewHolder.speakersRecycler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                myViewHolder.moderators.setText("");
                new select_moderators_recycler(myViewHolder.moderators,agenda,myViewHolder.linearLayoutModerators,myViewHolder.moderatorsRecycler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                myViewHolder.sponsors.setText("");
                new select_sponsors_recycler(myViewHolder.sponsors, agenda, myViewHolder.linearLayoutSponsors, myViewHolder.sponsorsRecycler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
             // Phones load only speakers and moderators as plain comma-separated text; the phone
             // layout has no sponsor views.
             myViewHolder.speakers.setText("");
                new select_speakers(myViewHolder.speakers,agenda,myViewHolder.linearLayoutSpeakers).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                myViewHolder.moderators.setText("");
                new select_moderators(myViewHolder.moderators,agenda,myViewHolder.linearLayoutModerators).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
        // This block runs for both paths. The 5 dp corner radius is converted to pixels for the
        // screen density, while the stroke width of 2 is in raw pixels.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        gradientDrawable.setStroke(2, Color.parseColor("#e8e7e7"));
        gradientDrawable.setColor(Color.WHITE);
        myViewHolder.date_card.setBackground(gradientDrawable);
        myViewHolder.date_status.setBackgroundColor(PreferencesNorralix.getColor(context));



        // Combines the item's date with its local start time into one string and formats it
        // through ParseLocalTime for the date card.
        String agenda_date = ParseLocalTime.getStyleDateYear(agenda.getDate()+" "+agenda.getTimeStartLocal(context));
        myViewHolder.date.setText(agenda_date);

        // In webinar mode, the status bar is hidden and a date card appears only at the first row
        // and where the date changes. For dates [D1, D1, D2], cards show at positions 0 and 2.
        // This block runs last, so its status visibility replaces what the earlier branches set.
        if(type_webinar){
            myViewHolder.status.setVisibility(View.GONE);
            if(position==0){
                myViewHolder.date_card.setVisibility(View.VISIBLE);
            }else{
                if(agenda.getDate().equals(agendaArrayList.get(position-1).getDate())){
                    myViewHolder.date_card.setVisibility(View.GONE);
                }else{
                    myViewHolder.date_card.setVisibility(View.VISIBLE);
                }
            }
        }else{
            myViewHolder.date_card.setVisibility(View.GONE);
            myViewHolder.status.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Keeps hours and minutes: "14:05:00" becomes "14:05". The input must contain at least one
     * colon, or reading the second part throws.
     */
    private String parseDateStart(String date) {
        String timestart[]=date.split(":");
        return timestart[0]+":"+timestart[1];
    }

    /**
     * Phone-layout speaker loader. It reads the speakers in the background, then fills one
     * TextView with comma-separated names, or hides the section when nothing is found.
     */
    private class select_speakers extends AsyncTask<Integer,String,ArrayList<Speaker>> {

        private TextView speakers;
        private Agenda agenda;
        private LinearLayout linearLayout;

        public select_speakers(TextView speakers,Agenda agenda, LinearLayout linearLayout) {
            this.speakers = speakers;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }


        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            // Runs off the main thread, so the database and DAO work does not block scrolling.
            return agenda.getArrayListSpeakers(eventDatabase,speakersDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakerArrayList) {
            super.onPostExecute(speakerArrayList);
            // Reference comparison: if the row was rebound to another Agenda while loading, its
            // tag points elsewhere and this result is dropped.
            if(speakers.getTag()!=agenda){
                return;
            }
            String string ="";

            Log.e("listspiker", "onPostExecute: "+speakerArrayList.size() );

            String old_speakers = agenda.getSpeakers();


            // A non-empty stored speakers string wins: it is shown as it is and the loaded list is
            // ignored.
            if(old_speakers.equals("")){
                if(speakerArrayList.size() == 0){
                    linearLayout.setVisibility(View.GONE);
                }else{
                    linearLayout.setVisibility(View.VISIBLE);
                    string ="";
                    for(Speaker speaker : speakerArrayList){
                        // Entries with id 0 are skipped. If every entry is skipped, the section
                        // stays visible with empty text.
                        if(speaker.getId()!=0){
                            string+=speaker.getName()+" "+speaker.getLastname()+", ";
                        }
                    }
                }

                // For "A B, C D, ", trim gives "A B, C D," and removeLastChar gives "A B, C D".
                speakers.setText(removeLastChar(string.trim()));
            }else{
                linearLayout.setVisibility(View.VISIBLE);
                speakers.setText(agenda.getSpeakers());
            }
        }
    }

    /**
     * Removes a single trailing comma and nothing else; null and empty strings are returned
     * unchanged, and text without a trailing comma passes through as it is.
     */
    public String removeLastChar(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        if (s != null && s.length() > 0 && s.charAt(s.length() - 1) == ',') {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Tablet sponsor loader. It shows sponsors in a horizontal list inside the row and hides the
     * section when there are none; the TextView passed in is the sponsors header.
     */
    private class select_sponsors_recycler extends AsyncTask<Integer,String,ArrayList<Sponsor>> {

        private TextView moderators;
        private Agenda agenda;
        private LinearLayout linearLayout;
        private RecyclerView recyclerView;

        public select_sponsors_recycler(TextView moderators, Agenda agenda, LinearLayout linearLayout, RecyclerView recyclerView) {
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
            this.recyclerView = recyclerView;
        }


        @Override
        protected ArrayList<Sponsor> doInBackground(Integer... integers) {
            return agenda.getArrayListSponsors(eventDatabase,sponsorDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Sponsor> sponsorArrayList) {
            super.onPostExecute(sponsorArrayList);
            // Checks the tag of the sponsors TextView, which onBindViewHolder sets only in tablet
            // mode.
            if(moderators.getTag()!=agenda){
                return;
            }
            if(sponsorArrayList.size() == 0){
                linearLayout.setVisibility(View.GONE);
            }else{
                linearLayout.setVisibility(View.VISIBLE);

                // A new adapter and layout manager are set on each successful load; sponsor taps
                // are accepted but do nothing.
                AgendaListSponsorAdapter recyclerViewAdapter = new AgendaListSponsorAdapter(context, sponsorArrayList, new AgendaListSponsorAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Sponsor item) {

                    }
                });
                recyclerView.setAdapter(recyclerViewAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                recyclerViewAdapter.notifyDataSetChanged();
            }
            // The header label is set even when the list is empty and its section is hidden.
            moderators.setText(context.getResources().getString(R.string.detail_agenda_sponsors));
        }
    }

    /**
     * Tablet speaker loader. Same pattern as the sponsor task, but with speaker data and the
     * speakers header label.
     */
    private class select_speakers_recycler extends AsyncTask<Integer,String,ArrayList<Speaker>> {

        private TextView moderators;
        private Agenda agenda;
        private LinearLayout linearLayout;
        private RecyclerView recyclerView;

        public select_speakers_recycler(TextView moderators, Agenda agenda, LinearLayout linearLayout, RecyclerView recyclerView) {
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
            this.recyclerView = recyclerView;
        }


        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            return agenda.getArrayListSpeakers(eventDatabase,speakersDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakerArrayList) {
            super.onPostExecute(speakerArrayList);
            // The TextView checked here is the speakers label, tagged in onBindViewHolder.
            if(moderators.getTag()!=agenda){
                return;
            }
            if(speakerArrayList.size() == 0){
                linearLayout.setVisibility(View.GONE);
            }else{
                linearLayout.setVisibility(View.VISIBLE);

                // Speaker taps inside the nested list are ignored by this empty listener.
                AgendaListSpeakerAdapter recyclerViewAdapter = new AgendaListSpeakerAdapter(context, speakerArrayList, new AgendaListSpeakerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Speaker item) {

                    }
                });
                recyclerView.setAdapter(recyclerViewAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                recyclerViewAdapter.notifyDataSetChanged();
            }
            moderators.setText(context.getResources().getString(R.string.detail_agenda_speakers));
        }
    }

    /**
     * Phone moderator loader. It joins moderator names into text like the speaker task, but has no
     * stored-string override.
     */
    private class select_moderators extends AsyncTask<Integer,String,ArrayList<Speaker>> {

        private TextView moderators;
        private Agenda agenda;
        private LinearLayout linearLayout;

        public select_moderators(TextView moderators, Agenda agenda, LinearLayout linearLayout) {
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }


        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            return agenda.getArrayListModerators(eventDatabase,speakersDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakerArrayList) {
            super.onPostExecute(speakerArrayList);
            if(moderators.getTag()!=agenda){
                return;
            }
            String string ="";

            // An empty list hides the section and leaves the string empty, so the text below
            // clears the label.
            if(speakerArrayList.size() == 0){
                linearLayout.setVisibility(View.GONE);
            }else{
                linearLayout.setVisibility(View.VISIBLE);

                string ="";
                for(Speaker speaker : speakerArrayList){
                    // Moderators with id 0 are left out of the joined text.
                    if(speaker.getId()!=0){
                        string+=speaker.getName()+" "+speaker.getLastname()+", ";
                    }
                }
            }

            moderators.setText(removeLastChar(string.trim()));
        }
    }

    /**
     * Tablet moderator loader. It reuses the speaker list adapter for moderator entries and labels
     * the section with the moderators header.
     */
    private class select_moderators_recycler extends AsyncTask<Integer,String,ArrayList<Speaker>> {

        private TextView moderators;
        private Agenda agenda;
        private LinearLayout linearLayout;
        private RecyclerView recyclerView;

        public select_moderators_recycler(TextView moderators, Agenda agenda, LinearLayout linearLayout, RecyclerView recyclerView) {
            this.moderators = moderators;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
            this.recyclerView = recyclerView;
        }


        @Override
        protected ArrayList<Speaker> doInBackground(Integer... integers) {
            return agenda.getArrayListModerators(eventDatabase,speakersDAOImplem);
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakerArrayList) {
            super.onPostExecute(speakerArrayList);
            // Drops the result if the moderators label now carries another Agenda's tag.
            if(moderators.getTag()!=agenda){
                return;
            }
            if(speakerArrayList.size() == 0){
                linearLayout.setVisibility(View.GONE);
            }else{
                linearLayout.setVisibility(View.VISIBLE);

                AgendaListSpeakerAdapter recyclerViewAdapter = new AgendaListSpeakerAdapter(context, speakerArrayList, new AgendaListSpeakerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Speaker item) {

                    }
                });
                recyclerView.setAdapter(recyclerViewAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                recyclerViewAdapter.notifyDataSetChanged();
            }
            // Set whether or not any moderators were found.
            moderators.setText(context.getResources().getString(R.string.detail_agenda_moderators));
        }
    }

}
