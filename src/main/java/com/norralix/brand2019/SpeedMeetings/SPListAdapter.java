package com.norralix.brand2019.SpeedMeetings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists speed meetings with day rows and section header rows mixed into the same list. A row's
 * status doubles as its view type. Holders are recycled, so each state branch below sets every
 * view it relies on.
 */
public class SPListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<SpeedMeeting> speedMeetingArrayList;
    private ArrayList<SPSession> sessionsArrayList;
    private final OnItemClickListener listener;

    //Auxiliar
    private AttendeeDAOImplem attendeeDAOImplem;
    private boolean activated; //Si los SP estan activados
    private EventDatabase eventDatabase;


    /**
     * The lists are kept by reference. Changes to them appear only after the adapter is notified.
     */
    public SPListAdapter(Context mContext, boolean activated, ArrayList<SpeedMeeting> speedMeetingArrayList, ArrayList<SPSession> sessionsArrayList, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase, final OnItemClickListener listener){
        this.mContext = mContext;
        this.speedMeetingArrayList = speedMeetingArrayList;
        this.sessionsArrayList = sessionsArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.activated = activated;
        this.eventDatabase = eventDatabase;
    }

    @Override
    public int getItemViewType(int position) {
        // Status 8 marks a header row and 9 a day row; any other status is a meeting row. Real
        // meeting statuses must therefore never take these two values.
        return speedMeetingArrayList.get(position).getStatus();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 8) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false);
            MyViewHolderHeader vh = new MyViewHolderHeader(v);
            viewHolder = vh;
        }
        else if (viewType == 9) {//Dia
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header, parent, false);
            MyViewHolderDate vh = new MyViewHolderDate(v);
            viewHolder = vh;
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sp_list, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            viewHolder = vh;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpeedMeeting currentItem = speedMeetingArrayList.get(position);

        switch (holder.getItemViewType()) {
            case 8: //Header
                MyViewHolderHeader header = (MyViewHolderHeader) holder;
                // Header rows carry their title in the comment field.
                header.title.setText(currentItem.getComment());
                break;

            case 9: //Dia
                MyViewHolderDate date = (MyViewHolderDate) holder;
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Day rows carry a yyyy-MM-dd date in the comment field. In English,
                    // "2021-03-05" shows as "Friday 05": the capitalised weekday, then the day
                    // part as written, with its leading zero kept. On a parse failure the title is
                    // left unchanged.
                    Date currentDate = formatDate.parse(currentItem.getComment());
                    SimpleDateFormat formatD = new SimpleDateFormat("EEEE");
                    String dayOfTheWeek = formatD.format(currentDate);
                    String DoTW = dayOfTheWeek.substring(0, 1).toUpperCase() + dayOfTheWeek.substring(1);
                    SimpleDateFormat formatDD = new SimpleDateFormat("MMMM");
                    String month = formatDD.format(currentDate);
                    date.title.setText(DoTW + " " + currentItem.getComment().split("-")[2]);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;

            default:
                MyViewHolder view = (MyViewHolder) holder;
                // Listeners are set before the state styling below, so the in-call branch can
                // replace the feedback listener that bind sets.
                view.bind(speedMeetingArrayList.get(position), listener);
                // The other participant is looked up by user id in the local event database on
                // every bind.
                Attendee me = attendeeDAOImplem.selectAttendee(eventDatabase,currentItem.getUser());
                view.name.setText(me.getName(mContext) + " " + me.getLastName(mContext));

                // Times are cut to hours and minutes, so "09:30:00" becomes "09:30". A meeting
                // whose start and end match shows a single time.
                String[] h1 = currentItem.getTimeStartLocal(mContext).split(":");
                String time1 = h1[0] + ":" + h1[1];
                String[] h2 = currentItem.getTimeEndLocal(mContext).split(":");
                String time2 = h2[0] + ":" + h2[1];

                view.hour.setText(time1 + " - " + time2);

                if (!time1.equals(time2)){
                    view.hour.setText(time1 + " - " + time2);
                }else{
                    view.hour.setText(time1);
                }

                //Tooltip en la hora
                PreferencesApp.showDateTooltip(view.hour,mContext);

                if (!currentItem.getTable().equals("")){
                    view.location.setVisibility(View.VISIBLE);
                    view.location.setText(currentItem.getTable());//MEJORA
                }else{
                    view.location.setVisibility(View.GONE);
                }

                // These formats use the default locale, so weekday and month follow the device
                // language. Spanish inserts "de", giving "Viernes 05 de marzo"; other languages
                // give e.g. "Friday 05 March".
                SimpleDateFormat formatAux = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date currentAux = formatAux.parse(currentItem.getDateLocal(mContext));
                    SimpleDateFormat formatDA = new SimpleDateFormat("EEEE");
                    String dayOfTheWeekaux = formatDA.format(currentAux);
                    String DoTWaux = dayOfTheWeekaux.substring(0, 1).toUpperCase() + dayOfTheWeekaux.substring(1);
                    SimpleDateFormat formatAA = new SimpleDateFormat("MMMM");
                    String monthaux = formatAA.format(currentAux);
                    if (Locale.getDefault().getLanguage().equals("es")){//Español
                        view.date.setText(DoTWaux + " "+currentItem.getDateLocal(mContext).split("-")[2] + " de " + monthaux);
                    }
                    else{
                        view.date.setText(DoTWaux + " "+currentItem.getDateLocal(mContext).split("-")[2] + " " + monthaux);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // With an empty image URL, the first letter of the name is shown instead, or "-"
                // when the name is empty, on a circle tinted with the event colour. The cast
                // requires the noImage background to be a GradientDrawable.
                if (!me.getImg(mContext).equals("")) { //Usar imagen
                    view.noImage.setVisibility(View.GONE);
                    view.image.setVisibility(View.VISIBLE);
                    Picasso.get().load(me.getImg(mContext)).into(view.image);
                } else {
                    view.noImage.setVisibility(View.VISIBLE);
                    view.image.setVisibility(View.GONE);
                    String buffer;
                    if (!me.getName(mContext).equals("")) {
                        buffer = String.valueOf(me.getName(mContext).charAt(0));
                        view.noImage.setText(buffer);
                    }
                    else{
                        view.noImage.setText("-");
                    }

                    view.noImage.setAlpha(0.7f);
                    GradientDrawable bgShape = (GradientDrawable) view.noImage.getBackground();
                    bgShape.setColor(PreferencesNorralix.getColor(mContext));
                    view.noImage.setBackground(bgShape);
                }

                //---------------------------------------------------------------------------------------------------
                //LLEVA ESTADOS
                if(speedMeetingArrayList.get(position).getStatus() == 1){//Aceptado
                    // Status 1: decline becomes a cancel button. The feedback button then depends
                    // on the feedback flags and the server time.
                    view.status.setBackgroundColor(mContext.getResources().getColor(R.color.verde));
                    view.accept.setVisibility(View.VISIBLE);
                    view.decline.setVisibility(View.VISIBLE);
                    view.pending.setVisibility(View.GONE);
                    view.message.setVisibility(View.VISIBLE);
                    view.add_calendar.setVisibility(View.GONE);
                    view.image.setVisibility(View.VISIBLE);
                    GradientDrawable red = new GradientDrawable();
                    red.setCornerRadius(100);
                    red.setColor(mContext.getResources().getColor(R.color.red_scanner));
                    view.decline.setBackground(red);

                    view.accept.setVisibility(View.GONE);
                    view.decline.setText(mContext.getResources().getString(R.string.cancel));

                    //feedback----------------
                    String enddate = speedMeetingArrayList.get(position).getDateLocal(mContext) + " " + speedMeetingArrayList.get(position).getTimeEndLocal(mContext);
                    String startdate = speedMeetingArrayList.get(position).getDateLocal(mContext) + " " + speedMeetingArrayList.get(position).getTimeStartLocal(mContext);

                    // Date and time are joined and parsed as "yyyy-MM-dd HH:mm:ss", so local times
                    // must include seconds, e.g. "2021-03-05 09:30:00".
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date_end = null;
                    Date date_start = null;
                    try {
                        date_end = format.parse(enddate);
                        date_start = format.parse(startdate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // With feedback 1, a plain label replaces the button, and feedback_done
                    // chooses between the completed and not-completed text.
                    if (speedMeetingArrayList.get(position).getFeedback() == 1){
                        view.feedback.setVisibility(View.VISIBLE);//MEJORA
                        view.decline.setVisibility(View.GONE);
                        view.feedback.setTextColor(PreferencesNorralix.getColor(mContext));
                        view.feedback.setTypeface(Typeface.DEFAULT);
                        view.feedback.setBackground(null);
                        if (speedMeetingArrayList.get(position).getFeedback_done() == 1){
                            view.feedback.setText(mContext.getString(R.string.complete_check));
                        }else{
                            view.feedback.setText(mContext.getString(R.string.meeting_not_completed));
                        }
                    }
                    else{ //Si todavia no se ha hecho feedback
                        // Server time, not device time, decides the phase. After the end the
                        // button offers feedback, before the start it is hidden, and in between it
                        // may offer the call.
                        Date currentdate = PreferencesApp.getServerDateDate(mContext);
                        if (currentdate.after(date_end)){ //Ha terminado el speed meeting
                            view.feedback.setText(mContext.getString(R.string.feedback));
                            view.feedback.setVisibility(View.VISIBLE);
                            view.decline.setVisibility(View.GONE);
                            //Estilizado
                            GradientDrawable shape = new GradientDrawable();
                            shape.setCornerRadius(100);
                            shape.setColor(mContext.getResources().getColor(R.color.green_scanner));
                            view.feedback.setBackground(shape);
                            view.feedback.setTextColor(Color.WHITE);
                            view.feedback.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        else if (currentdate.before(date_start)){ //Todavia no ha empezado
                            view.feedback.setVisibility(View.GONE);//MEJORA
                        }
                        else{
                            //Puede existir videollamada
                            for (SPSession i : sessionsArrayList){
                                // Only a matching session with videocall_activated 1 turns the
                                // button into a call entry. Otherwise this branch leaves the
                                // button unchanged.
                                if (i.getId() == speedMeetingArrayList.get(position).getSession()){
                                    if (i.getVideocall_activated() == 1){
                                        // This click listener replaces the giveFeedback one set in
                                        // bind, so during the meeting the button starts the call.
                                        view.feedback.setText("Entrar a la reunion");//MEJORA
                                        view.feedback.setVisibility(View.VISIBLE);
                                        view.decline.setVisibility(View.GONE);

                                        //Estilizado
                                        GradientDrawable shape = new GradientDrawable();
                                        shape.setCornerRadius(100);
                                        shape.setColor(mContext.getResources().getColor(R.color.green_scanner));
                                        view.feedback.setBackground(shape);
                                        view.feedback.setTextColor(Color.WHITE);
                                        view.feedback.setTypeface(Typeface.DEFAULT_BOLD);

                                        view.feedback.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                listener.createCall(currentItem);
                                            }
                                        });
                                    }
                                }
                            }

                        }
                    }//-------------------

                }
                else if(speedMeetingArrayList.get(position).getStatus() == 0){ //Enviado por mi o recibido
                    // Status 0 is a pending request. The sender value "me" or "he" decides which
                    // buttons the user can act on.
                    view.feedback.setVisibility(View.GONE);
                    view.status.setBackgroundColor(mContext.getResources().getColor(R.color.gris));
                    view.message.setVisibility(View.INVISIBLE);
                    if (speedMeetingArrayList.get(position).getSender().equals("me")){
                        //Yo lo he creado
                        view.accept.setVisibility(View.VISIBLE);
                        view.decline.setVisibility(View.VISIBLE);
                        view.pending.setVisibility(View.VISIBLE);
                        view.add_calendar.setVisibility(View.GONE);
                        view.image.setVisibility(View.VISIBLE);
                        GradientDrawable red = new GradientDrawable();
                        red.setCornerRadius(100);
                        red.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        view.decline.setBackground(red);
                        view.decline.setText(mContext.getResources().getString(R.string.cancel));

                        GradientDrawable white = new GradientDrawable();
                        white.setCornerRadius(100);
                        white.setColor(mContext.getResources().getColor(R.color.white));
                        white.setStroke(1,mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        view.accept.setBackground(white);
                        view.accept.setText(mContext.getResources().getString(R.string.meeting_pending));
                        // For a request the user sent, accept becomes a grey, non-clickable
                        // pending badge, and decline cancels the request.
                        view.accept.setClickable(false);
                        view.accept.setFocusable(false);
                        view.accept.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        view.accept.setTypeface(Typeface.DEFAULT);

                    }
                    else if(speedMeetingArrayList.get(position).getSender().equals("he")){
                        view.accept.setVisibility(View.VISIBLE);
                        view.decline.setVisibility(View.VISIBLE);
                        view.pending.setVisibility(View.VISIBLE);
                        view.add_calendar.setVisibility(View.GONE);
                        //Cambiar el fondo
                        GradientDrawable red = new GradientDrawable();
                        GradientDrawable green = new GradientDrawable();
                        red.setCornerRadius(100);
                        green.setColor(mContext.getResources().getColor(R.color.green_scanner));
                        red.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        green.setCornerRadius(100);
                        view.decline.setBackground(red);
                        view.accept.setBackground(green);
                        //Imagen
                        view.image.setVisibility(View.VISIBLE);
                        // Clickable and focusable are restored because a recycled holder may come
                        // from a "me" row where they were switched off.
                        view.accept.setClickable(true);
                        view.accept.setFocusable(true);
                        view.accept.setTextColor(mContext.getResources().getColor(R.color.white));
                        view.accept.setTypeface(Typeface.DEFAULT_BOLD);

                        view.accept.setText(mContext.getResources().getString(R.string.accept));
                        view.decline.setText(mContext.getResources().getString(R.string.meeting_reject));
                    }

                }

                // This runs after the state styling, so when speed meetings are off every action
                // view stays hidden, whatever the status.
                if (activated == false){ //SP no activados
                    view.feedback.setVisibility(View.GONE);
                    view.accept.setVisibility(View.GONE);
                    view.decline.setVisibility(View.GONE);
                    view.pending.setVisibility(View.GONE);
                    view.add_calendar.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        return speedMeetingArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView hour;
        public TextView date;
        public TextView location;
        public TextView noImage;
        public TextView accept;
        public ImageView pending;
        public ImageButton add_calendar;
        public TextView decline;
        public ImageView message;
        public View status;
        public CardView cardView;
        public TextView feedback;

        public MyViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.sp_image);
            accept = (TextView) view.findViewById(R.id.sp_accept);
            decline = (TextView) view.findViewById(R.id.sp_decline);
            message = (ImageView) view.findViewById(R.id.sp_message);
            name = (TextView) view.findViewById(R.id.sp_name);
            hour = (TextView) view.findViewById(R.id.sp_hour);
            date = (TextView) view.findViewById(R.id.sp_date);
            location = (TextView) view.findViewById(R.id.sp_location);
            pending = (ImageView) view.findViewById(R.id.sp_pending);
            add_calendar = (ImageButton) view.findViewById(R.id.sp_calendar);
            status = view.findViewById(R.id.status_sp);
            cardView = (CardView) view.findViewById(R.id.sp_layout);
            noImage = (TextView) view.findViewById(R.id.noImage);
            feedback = (TextView) view.findViewById(R.id.sp_feedback);
        }

        public void bind(final SpeedMeeting speedMeeting, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(speedMeeting);
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.acceptMeeting(speedMeeting);
                }
            });

            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.declineMeeting(speedMeeting);
                }
            });

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.sendMessage(speedMeeting);
                }
            });

            // Rows that already have feedback get no feedback listener here.
            if (speedMeeting.getFeedback() == 0){
                feedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.giveFeedback(speedMeeting);
                    }
                });
            }
        }
    }

    /**
     * Day rows share the header layout. A separate holder class lets binding tell the two row
     * types apart.
     */
    public class MyViewHolderDate extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderDate(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }
    }

    /**
     * Header rows use the same layout as day rows and differ only in what is bound to the title.
     */
    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderHeader(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }
    }

    /**
     * Row actions are forwarded to the host. createCall is raised only for an accepted meeting
     * that is in progress and whose session has video calls enabled.
     */
    public interface OnItemClickListener {
        void onItemClick(SpeedMeeting item);
        void acceptMeeting(SpeedMeeting item);
        void declineMeeting(SpeedMeeting item);
        void sendMessage(SpeedMeeting item);
        void giveFeedback(SpeedMeeting item);
        void createCall(SpeedMeeting item);
    }
}
