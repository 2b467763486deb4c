/*
 * Shows one page of the agenda pager. It takes sessions from MapAgendaFragment.agendas and keeps
 * either those for one date or, in webinar mode, all of them. When the page lists everything, it
 * can also add the user's status-1 meetings as extra rows. The list can be filtered by category,
 * is dated and sorted, and is handed to AgendaAdapter3. The adapter's callbacks route taps:
 * canOpen decides whether a session may open, meeting rows open a detail popup, and sessions open
 * a stage map or a stream detail screen. Bookmark and registration taps go through changeFav,
 * which posts to the favourites service with Volley; parseChangeFav then updates local favourites
 * and redraws the list. The static showAgenda is replaced in every onCreateView, so it points at
 * the list of the page created last.
 */
package com.norralix.brand2019.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SpeedMeetings.SpeedMeeting;
import com.norralix.brand2019.agendaStream.AgendaDetailStreamActivity;
import com.norralix.brand2019.agendaStream.MapAgendaStageFragment;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.SpeakersDAOImplem;
import com.norralix.brand2019.dao.SponsorDAOImplem;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Sort.SortAgendaDateTime;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapAgendaItemFragment extends Fragment {
    /**
     * DAOs built from daoFactory in onCreateView. The attendee DAO looks up meeting partners, and
     * the speaker and sponsor DAOs are passed to the adapter.
     */
    private AttendeeDAOImplem attendeeDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;

    /**
     * The "name" argument. It is compared by exact string equality with each item's getDateLocal
     * text, so it must use the same format, the yyyy-MM-dd form parsed further down.
     */
    private String dateSelected;
    /**
     * Copied from MapAgendaFragment.my. With 1 the page keeps only sessions whose getMy is 1. With
     * 0 it keeps all sessions and may add meetings. Any other value leaves the list empty and
     * shows the empty page.
     */
    private int my;
    /**
     * With 1, and only while my is 0, meetings with status 1 from MapNorralixActivity.my_meetings
     * are added as rows.
     */
    private int show_meetings;

    /**
     * Bound to showAgenda. It is notified after the list is sorted, after a favourite change
     * succeeds, and on every resume.
     */
    private AgendaAdapter3 agendaAdapter2;
    private RecyclerView recyclerView;
    /**
     * Besides laying out the list, it supplies the first fully visible position that is sent to
     * the stream detail screen.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Visible only when no item survives the filters.
     */
    private EmptyPage no_agendas;

    /**
     * When true, every date check is skipped and all items from the shared lists pass. The initial
     * true is overwritten in onCreateView.
     */
    private boolean type_webinar = true;
    /**
     * Category id to keep. 0 turns the category filter off.
     */
    private int idCatAgenda;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    /**
     * Rows of the current page in display order. The adapter reads this same list object, so it
     * must be filled and sorted before notifyDataSetChanged.
     */
    public static ArrayList<Agenda> showAgenda;

    /**
     * The day list's checks before a session opens, also used where sessions open from elsewhere.
     * True when it may open; else its notice is shown.
     */
    public static boolean canOpen(Activity activity, Agenda agendaSelected) {
        String body;
        // The paid check comes first. A paid, unlimited-or-limited session the user does not have
        // gets the no-access notice, never a seat notice.
        if(agendaSelected.getMy(activity) == 0 && agendaSelected.getPrice()>0) {
            body = activity.getResources().getString(R.string.agenda_no_access);
        } else if(agendaSelected.getLimited() == 1 && agendaSelected.getMy(activity) == 0) {
            if (agendaSelected.getAssistantsLeft() <= 0) {
                body = activity.getResources().getString(R.string.agenda_limited_full_error);
            } else {
                body = activity.getResources().getString(R.string.agenda_limited_register_error);
            }
        } else {
            // Reached when the user has the session, or when it is free and not limited.
            return true;
        }
        // The dialog cannot be cancelled by tapping outside. OK only dismisses it, and the caller
        // gets false at once without waiting for it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(agendaSelected.getName())
                .setMessage(body)
                .setPositiveButton("OK", null)
                .show();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_agenda_item, container, false);

        // A fresh list for each view. The adapter created below keeps this instance.
        showAgenda = new ArrayList<Agenda>();

        dateSelected = getArguments().getString("name");

        // Filter state is read once from MapAgendaFragment's static fields. Later changes there
        // only apply when this view is created again.
        my = MapAgendaFragment.my;
        idCatAgenda = MapAgendaFragment.idCatAgenda;
        show_meetings = MapAgendaFragment.show_meetings;
        type_webinar = MapAgendaFragment.type_webinar;

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();

        no_agendas = (EmptyPage)view.findViewById(R.id.no_agendas);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_agenda);
        agendaAdapter2 = new AgendaAdapter3(showAgenda, getActivity(), eventDatabase, speakersDAOImplem, sponsorDAOImplem, type_webinar, new AgendaAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agendaSelected) {

                // Every tap passes canOpen first. Meeting rows built below have no price or limit
                // set on them, so their outcome depends on the Agenda defaults.
                if (canOpen(getActivity(), agendaSelected)) {
                    // Only the synthetic rows built from meetings carry a SpeedMeeting. Those open
                    // the meeting popup instead of a session.
                    if(agendaSelected.getSpeedMeeting()!=null) {

                        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, agendaSelected.getSpeedMeeting().getUser());
                        // An attendee with id 0 is treated as not found, and the tap does nothing.
                        if(attendee.getId()!=0) {
                            loadDetailPopup(agendaSelected.getSpeedMeeting(), attendee);
                        }

                    }else {
                        // A session with a room opens MapAgendaStageFragment in content_map. It is
                        // added to the back stack, so Back returns to this list.
                        if (agendaSelected.getRoom() != 0) {
                            MapAgendaStageFragment mapAgenda = MapAgendaStageFragment.newInstance(0, agendaSelected.getRoom());
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_map, mapAgenda);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                        } else {
                            // Records the pager page in MapAgendaFragment.currItem before leaving.
                            // The list scroll position goes into the bundle as "positionList".
                            MapAgendaFragment.currItem = MapAgendaFragment.viewPager.getCurrentItem();
                            Intent mainIntent = new Intent(getActivity(), AgendaDetailStreamActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("agenda", agendaSelected);
                            bundle.putInt("positionList",linearLayoutManager.findFirstCompletelyVisibleItemPosition());

                            mainIntent.putExtras(bundle);
                            startActivity(mainIntent);

                            // After the activity is started, an interaction for the session id is
                            // sent through AccesPageAPI.
                            AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 5);
                            accesPageAPI.addInteractionContent(agendaSelected.getId());
                        }
                    }
                }
            }


            @Override
            public void onBookmarkClick(Agenda agendaSelected) {

                // Toggle: if getMy reports 1, the session is unset with 0; otherwise it is set
                // with 1.
                if(agendaSelected.getMy(getActivity()) == 1) {
                    changeFav(0, agendaSelected);
                } else {
                    changeFav(1, agendaSelected);
                }
            }

            @Override
            public void onLimitedClick(Agenda agendaSelected) {

                // A paid session the user does not have opens payment when the event is available
                // and either seats remain or the session is unlimited. Example: price 10, limited
                // 1, seats 0 falls through; my 0 with no seats fails both later tests, so nothing
                // happens.
                if(agendaSelected.getMy(getActivity()) == 0 && agendaSelected.getPrice()>0) {
                    if(agendaSelected.getEvent_available()==0) {
                        return;
                    }
                    if(agendaSelected.getAssistantsLeft()>0 || agendaSelected.getLimited()==0){
                        Intent mainIntent = new Intent(getActivity(), AgendaPaymentActivity.class);
                        mainIntent.putExtra("agenda", agendaSelected);
                        startActivity(mainIntent);
                        return;
                    }
                }

                // A session that is not limited needs no registration here.
                if(agendaSelected.getLimited() == 0) {
                    return;
                } else if(agendaSelected.getMy(getActivity()) == 0 && agendaSelected.getAssistantsLeft() > 0) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    changeFav(1, agendaSelected);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(agendaSelected.getName())
                            .setMessage(getResources().getString(R.string.limited_agenda_register_completed))
                            .setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener)
                            .show();

                } else if(agendaSelected.getAssistantsLeft() > 0 || agendaSelected.getMy(getActivity()) == 1) {
                    if(agendaSelected.getPrice()>0) {
                    }else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        changeFav(0, agendaSelected);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(agendaSelected.getName())
                                .setMessage(getString(R.string.limited_agenda_unregister))
                                .setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
                                .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener)
                                .show();
                    }
                }
            }
        });

        linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setAdapter(agendaAdapter2);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Filling starts from an empty list. Both loops read the shared MapAgendaFragment.agendas.
        showAgenda.clear();
        if(my == 1) {
            for(Agenda agenda : MapAgendaFragment.agendas) {
                if(type_webinar) {
                    if(agenda.getMy(getActivity()) == 1) {
                        showAgenda.add(agenda);
                    }
                }else {
                    if(agenda.getDateLocal(getActivity()).equals(dateSelected)) {
                        if(agenda.getMy(getActivity()) == 1) {
                            showAgenda.add(agenda);
                        }
                    }
                }
            }

        } else if(my == 0) {
            for(Agenda agenda : MapAgendaFragment.agendas) {
                if(type_webinar) {
                    showAgenda.add(agenda);
                }else {
                    if(agenda.getDateLocal(getActivity()).equals(dateSelected)) {
                        showAgenda.add(agenda);
                    }
                }
            }

            // Each meeting becomes an Agenda holding only date, start, end and the meeting itself.
            // The end time is kept, so the popup and the sort see the same local values.
            if(show_meetings==1) {
                for (SpeedMeeting speedMeeting : MapNorralixActivity.my_meetings) {
                    if(speedMeeting.getStatus()==1) {
                        if(type_webinar) {
                            Agenda agenda = new Agenda();
                            agenda.setDate(speedMeeting.getDateLocal(getActivity()));
                            agenda.setTime_start(speedMeeting.getTimeStartLocal(getActivity()));
                            agenda.setTime_end(speedMeeting.getTimeEndLocal(getActivity()));
                            agenda.setSpeedMeeting(speedMeeting);
                            showAgenda.add(agenda);
                        }else {
                            if (speedMeeting.getDateLocal(getActivity()).equals(dateSelected)) {
                                Agenda agenda = new Agenda();
                                agenda.setDate(speedMeeting.getDateLocal(getActivity()));
                                agenda.setTime_start(speedMeeting.getTimeStartLocal(getActivity()));
                                agenda.setTime_end(speedMeeting.getTimeEndLocal(getActivity()));
                                agenda.setSpeedMeeting(speedMeeting);
                                showAgenda.add(agenda);
                            }
                        }
                    }
                }
            }
        }

        // Categories are stored as text such as "[3, 7]". Brackets are removed and the rest is
        // split on commas. Example: with idCatAgenda 7, "3" and " 7" trim to 3 and 7, and 7
        // matches, so the item stays. "[]" yields one empty entry, which is skipped.
        if (idCatAgenda != 0) {
            ArrayList<Agenda> agendaarray = new ArrayList<Agenda>();

            for (Agenda agenda : showAgenda) {
                // Counts matching entries; one or more keeps the item. Each non-empty entry must
                // be an integer once trimmed.
                int dentro = 0;
                String categories_string = agenda.getCategories();
                categories_string = categories_string.replace("[", "");
                categories_string = categories_string.replace("]", "");
                String[] categories = categories_string.trim().split(",");

                for (String category : categories) {
                    if (!category.trim().equals("")) {
                        int category_int = Integer.parseInt(category.trim());
                        if (category_int == idCatAgenda) {
                            dentro++;
                        }

                    }
                }

                if (dentro > 0) {
                    agendaarray.add(agenda);
                }
            }

            Log.e("agendaarray", "onCreateView: " + agendaarray.size());
            Log.e("agendaarray2", "onCreateView: " + showAgenda.size());
            // The filtered copy replaces the contents, not the object, so the adapter still sees
            // the same list.
            showAgenda.clear();
            showAgenda.addAll(agendaarray);
        }

        // Decided after all filters and before sorting, because sorting does not change the count.
        if(showAgenda.size() == 0) {
            no_agendas.setVisibility(view.VISIBLE);



        } else {
            no_agendas.setVisibility(view.GONE);
        }

        // date_time has to be set before sorting. Example: "09:30:00" joined to the yyyy-MM-dd
        // date parses with the pattern below. A parse failure only prints the trace, and date_time
        // stays as it was.
        for(Agenda agenda : showAgenda) {
            String full_Date = agenda.getDateLocal(getActivity()) + " " + agenda.getTimeStartLocal(getActivity());

            try {
                Date datetime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(full_Date);
                agenda.setDate_time(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // SortAgendaDateTime orders the rows, relying on the date_time values set just above.
        Collections.sort(showAgenda, new SortAgendaDateTime());

        agendaAdapter2.notifyDataSetChanged();
        return view;
    }

    private void loadDetailPopup(final SpeedMeeting speedMeetingObject, final Attendee user) {
        // The popup is built from detail_meeting_floating_layout for one meeting and its attendee,
        // then shown at the end.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflter = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflter.inflate(R.layout.detail_meeting_floating_layout, null);

        builder.setView(view);
        builder.setCancelable(true);

        // The dialog is created before the listeners, so the close button can dismiss it.
        final AlertDialog alertDialog = builder.create();

        final CircleImageView userImage = (CircleImageView)view.findViewById(R.id.detail_meeting_image);
        TextView name = (TextView)view.findViewById(R.id.detail_meeting_name);
        TextView position = (TextView)view.findViewById(R.id.detail_meeting_position);
        TextView date = (TextView)view.findViewById(R.id.detail_meeting_date);
        TextView hour = (TextView)view.findViewById(R.id.detail_meeting_hour);
        TextView location = (TextView)view.findViewById(R.id.detail_meeting_location);
        ImageView locationIcon = (ImageView) view.findViewById(R.id.icon_location_detail_meeting);
        TextView description = (TextView)view.findViewById(R.id.detail_meeting_description);
        Button addMeeting = (Button) view.findViewById(R.id.detail_meeting_add_meeting);
        Button chat = (Button) view.findViewById(R.id.detail_meeting_chat);
        Button pospone = (Button) view.findViewById(R.id.detail_meeting_pospone);
        Button chekin = (Button) view.findViewById(R.id.detail_meeting_check);

        TextView noImage = (TextView)view.findViewById(R.id.noImage);

        /*** botonoes personalizados ***/
        GradientDrawable shape3 = new GradientDrawable();

        shape3.setColor(getResources().getColor(R.color.white));
        shape3.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        shape3.setCornerRadius(3);

        addMeeting.setBackground(shape3);
        addMeeting.setTextColor(PreferencesNorralix.getColor(getActivity()));

        shape3 = new GradientDrawable();

        shape3.setColor(getResources().getColor(R.color.white));
        shape3.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        shape3.setCornerRadius(3);

        chat.setBackground(shape3);
        chat.setTextColor(PreferencesNorralix.getColor(getActivity()));

        shape3 = new GradientDrawable();

        shape3.setColor(getResources().getColor(R.color.white));
        shape3.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        shape3.setCornerRadius(3);

        pospone.setBackground(shape3);
        pospone.setTextColor(PreferencesNorralix.getColor(getActivity()));

        shape3 = new GradientDrawable();

        shape3.setColor(getResources().getColor(R.color.white));
        shape3.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        shape3.setCornerRadius(3);

        chekin.setBackground(shape3);
        chekin.setTextColor(PreferencesNorralix.getColor(getActivity()));

        final LinearLayout layout_botones_inviter = (LinearLayout)view.findViewById(R.id.detail_meeting_pending);
        final LinearLayout layout_botones_check = (LinearLayout)view.findViewById(R.id.detail_meeting_accepted);
        final LinearLayout layout_botones_invited = (LinearLayout)view.findViewById(R.id.detail_meeting_pending_me);
        final LinearLayout accept = (LinearLayout)view.findViewById(R.id.detail_meeting_confirm_button);
        final LinearLayout decline = (LinearLayout)view.findViewById(R.id.detail_meeting_decline_button);

        final ImageButton closeButton = (ImageButton)view.findViewById(R.id.close_detail_meeting);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        /*** Carga de imagenes ***/
        if(!user.getImg(getActivity()).equals("")) {
            Picasso.get().load(user.getImg(getActivity())).into(userImage);
        } else {
            userImage.setVisibility(View.INVISIBLE);
            noImage.setVisibility(View.VISIBLE);
            if (!user.getName(getActivity()).equals("")) {
                String initial = String.valueOf(user.getName(getActivity()).charAt(0));
                noImage.setText(initial);
            } else {
                noImage.setText("-");
            }
            noImage.setAlpha((float) 0.7);
            // The layout's background for noImage must be a GradientDrawable, or this cast throws.
            GradientDrawable shape2 = (GradientDrawable) noImage.getBackground();
            shape2.setColor(PreferencesNorralix.getColor(getActivity()));
            noImage.setBackground(shape2);

        }


        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only when the messaging permission is on and the attendee id
                // is not 0. It is passed as a one-item list with index 0 and single 1.
                if(!PreferencesNorralix.getPermsMessages(getActivity())) {
                    return;
                }
                if(user.getId()==0) {

                } else {
                    ArrayList<Attendee> userList = new ArrayList<>();
                    userList.clear();
                    userList.add(user);
                    Intent myIntent = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    myIntent.putExtra("indexAttendee", 0);
                    myIntent.putExtra("listaAttendees", userList);
                    myIntent.putExtra("single",1);
                    myIntent.putExtras(bundle);
                    startActivity(myIntent);
                }
            }
        });
        name.setText(user.getName(getActivity()) + " " + user.getLastName(getActivity()));
        description.setText(speedMeetingObject.getComment());
        position.setText(user.getPosition(getActivity()));
        // An empty table hides both the location text and its icon.
        if(!speedMeetingObject.getTable().equals("")) {
            location.setText(speedMeetingObject.getTable());
            location.setVisibility(View.VISIBLE);
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
            locationIcon.setVisibility(View.GONE);
        }

        if(speedMeetingObject.getComment().equals("")) {
            description.setVisibility(View.GONE);
        }

        // The time is cut to hours and minutes. Example: "09:30:00" becomes "09:30". The text
        // needs at least one colon, or parts[1] is out of range.
        String[] parts = speedMeetingObject.getTimeStartLocal(getActivity()).split(":");
        String full_timeStart = (parts[0]+":"+parts[1]);

        String[] parts2 = speedMeetingObject.getTimeEndLocal(getActivity()).split(":");
        String full_timeEnd = (parts2[0]+":"+parts2[1]);

        String full_Time;
        // An end of "00:00:00" counts as no end. Example: start "09:30:00" and end "00:00:00" show
        // just "09:30".
        if(!speedMeetingObject.getTimeEndLocal(getActivity()).equals("00:00:00")) {
            full_Time = full_timeStart + " - " + full_timeEnd;
            hour.setText(full_Time);
        } else {
            full_Time = full_timeStart;
            hour.setText(full_Time);
        }



        try {
            // The day and month names come from the default locale. The day name's first letter is
            // upper-cased, and the day number is the third dash field as written, leading zero
            // included. A Spanish locale joins the day and month with "de".
            Date d = (new SimpleDateFormat("yyyy-MM-dd")).parse(speedMeetingObject.getDateLocal(getActivity()));

            SimpleDateFormat f = new SimpleDateFormat("EEEE");
            String dayname = f.format(d);

            String dayname2 = dayname.substring(0,1).toUpperCase() + dayname.substring(1);

            f = new SimpleDateFormat("MMMM");
            String month = f.format(d);

            if(Locale.getDefault().getLanguage().equals("es")) {
                date.setText(dayname2 + " " + speedMeetingObject.getDateLocal(getActivity()).split("-")[2] + " de " + month);
            } else {
                date.setText(dayname2 + " " + speedMeetingObject.getDateLocal(getActivity()).split("-")[2] + " " + month);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Chat opens MessageActivity with the attendee's id, name, image and the whole Attendee
        // object.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", user.getId());
                bundle.putString("name", user.getName(getActivity()));
                bundle.putString("urlImage", user.getImg(getActivity()));
                bundle.putSerializable("attendee", user);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Status 0 shows the pending buttons. The sender "me" gets the inviter set, and anyone
        // else gets the invited set.
        if(speedMeetingObject.getStatus()==0) {
            chekin.setVisibility(View.GONE);
            pospone.setVisibility(View.GONE);
            chat.setVisibility(View.VISIBLE);
            layout_botones_check.setVisibility(View.GONE);
            addMeeting.setVisibility(View.GONE);

            if(speedMeetingObject.getSender().equals("me")){
                layout_botones_invited.setVisibility(View.GONE);
                layout_botones_inviter.setVisibility(View.VISIBLE);
            } else {
                layout_botones_invited.setVisibility(View.VISIBLE);
                layout_botones_inviter.setVisibility(View.GONE);
            }

        } else if(speedMeetingObject.getStatus()==1) {
            chekin.setVisibility(View.GONE);
            pospone.setVisibility(View.GONE);
            chat.setVisibility(View.VISIBLE);
            layout_botones_inviter.setVisibility(View.GONE);
            layout_botones_check.setVisibility(View.GONE);
            layout_botones_invited.setVisibility(View.GONE);
            addMeeting.setVisibility(View.VISIBLE);

            addMeeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A calendar not yet set when parsing fails stays at the current time.
                    Calendar calendarStart = Calendar.getInstance();
                    Calendar calendarEnd = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    String fullTimeDateStart = speedMeetingObject.getDateLocal(getActivity()) + " " + speedMeetingObject.getTimeStartLocal(getActivity());
                    try {
                        Date date = simpleDateFormat.parse(fullTimeDateStart);
                        calendarStart = toCalendar(date);
                        calendarEnd = toCalendar(simpleDateFormat.parse(speedMeetingObject.getDateLocal(getActivity()) + " " + speedMeetingObject.getTimeEndLocal(getActivity())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // ACTION_EDIT with the calendar event type opens the device's calendar editor,
                    // prefilled with title, comment and begin and end in epoch milliseconds.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("title", "Meeting with " + user.getName(getActivity()) + " " + user.getLastName(getActivity()));
                    intent.putExtra("description", speedMeetingObject.getComment());
                    intent.putExtra("beginTime", calendarStart.getTimeInMillis());
                    intent.putExtra("endTime", calendarEnd.getTimeInMillis());
                    intent.putExtra("allDay", false);
                    startActivity(intent);
                }
            });
        } else {
            layout_botones_inviter.setVisibility(View.GONE);
            layout_botones_check.setVisibility(View.GONE);
            layout_botones_invited.setVisibility(View.GONE);
            addMeeting.setVisibility(View.GONE);
        }

        // Check-in is hidden for every status, after the branches above have run.
        chekin.setVisibility(View.GONE);

        alertDialog.show();
    }
    /**
     * Wraps a Date in a Calendar in the default time zone and locale, so getTimeInMillis returns
     * the same instant.
     */
    public static Calendar toCalendar(final Date date){
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
    /****************************** Set fav *********************************/
    public void changeFav(final int fav, final Agenda agendaSelected) {

        // Posts form fields to the favourites service. fav 1 sets the session and 0 unsets it, and
        // limited-session registration goes through the same call. The method returns at once; the
        // result arrives in the listeners.
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/favorites.php",

                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A reply that is not the expected JSON shows the no-internet toast.
                            // An IOException is only printed.
                            parseChangeFav(response, fav, agendaSelected);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The user may have left the screen while the request ran.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        )
        {
            // The form fields are action "set", os "android", the stored token and event id, type
            // "session", the set flag, and the session id as content.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "set");
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("type", "session");
                params.put("set", String.valueOf(fav));
                params.put("content", String.valueOf(agendaSelected.getId()));

                return params;
            }
        };

        // Added to the shared Volley queue, which runs the request off the main thread and calls
        // the listeners back on it.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(getRequest);
    }

    /**
     * Expects {"error": {"code", "message"}}. A missing key throws JSONException, which the caller
     * reports with a toast. Code 0 updates local favourites and redraws the rows. Any other code shows the
     * server message.
     */
    public void parseChangeFav(String json, int fav, Agenda agendaSelected) throws JSONException, IOException {

        JSONObject root = new JSONObject(json);


        JSONObject objError = root.getJSONObject("error");
        int code = objError.getInt("code");
        String message = objError.getString("message");


        if(code == 0) {

            // Local favourites change only after the server returns code 0, so a failed call
            // leaves the rows unchanged.
            if(fav == 0) {
                PreferencesFavs.deleteFavoriteSession(getActivity(), agendaSelected.getId());
            } else {
                PreferencesFavs.addFavoriteSession(getActivity(), agendaSelected.getId());
            }

            // Redraws every row, because the adapter reads each row's state when it binds.
            agendaAdapter2.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }


    }


    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null until onCreateView has run. Each resume redraws the rows, for
        // example after returning from the payment or detail screens started here.
        if(agendaAdapter2!=null) {
            agendaAdapter2.notifyDataSetChanged();
        }
    }


}
