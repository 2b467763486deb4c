/*
 * Models one session of the event agenda and builds it from a server JSON object. The JSON
 * constructor copies scalar fields through the setters, flattens the speaker, moderator and
 * sponsor ID arrays into comma-separated strings, writes each of the session's slots through the
 * slot DAO, and sets or removes slot alarms as it goes. Later, the getArrayList methods turn those
 * ID strings back into Speaker and Sponsor objects through their DAOs. getMy decides from price,
 * inscription and stored favourites whether the session is the user's, and the Local helpers
 * convert the stored date and times to local time.
 */
package com.norralix.brand2019.agenda;

import android.content.Context;

import com.norralix.brand2019.SpeedMeetings.SpeedMeeting;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.dao.SpeakersDAOImplem;
import com.norralix.brand2019.dao.SponsorDAOImplem;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.model.AgendaSlot;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.model.Sponsor;
import com.norralix.brand2019.notifications.NotificationUtils;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields start at 0, an empty string or false, so the String getters of an instance built with the
 * no-argument constructor return empty strings rather than null until a setter stores null;
 * date_time and speedMeeting are the exceptions and start as null.
 */
public class Agenda implements Serializable {
    private int id = 0;
    private int id_event = 0;
    private String name = "";
    private String desc = "";
    private String location = "";
    /**
     * Raw text from the JSON "speakers" key, kept apart from list_speakers, which holds speaker
     * IDs.
     */
    private String speakers = "";
    private String date = ""; //fecha
    private String time_start = "";
    private String time_end = "";
    private int my = 0;
    /**
     * Filled by the JSON constructor with ArrayList.toString output such as "[3, 7]", brackets and
     * spaces included, unlike the list_ fields below.
     */
    private String categories = "";
    private int selected = 0;
    private int position = 0;
    private double rated = 0;
    private int times_rated = 0;
    private int my_rate = 0;
    private String url = "";
    /**
     * ID list written by the JSON constructor as "4,9" with no trailing comma, or "" when the
     * array is empty; read back by getArrayListSpeakers.
     */
    private String list_speakers = "";
    /**
     * Moderators and sponsors are written with a trailing comma, as "4,9,"; String.split drops
     * trailing empty tokens, so both this form and the list_speakers form parse to the same IDs.
     */
    private String list_moderators = "";
    private String list_sponsors = "";
    private int room = 0;
    private double price = 0; //si es mayor a 0 hay que pagar la actividad.
    private int inscription = 0; //"mi" se toma de "inscription" si el precio es mayor a 0; en las actividades gratuitas "mi" depende de los favoritos.
    private int event_available = 0;

    //Campos para canal de streaming
    private int url_out_activated = 0;
    /**
     * When this is non-empty and url_out_activated is 1, the JSON constructor turns off the
     * streaming, Q&A, poll and channel flags.
     */
    private String url_out = "";
    private int qa_activated = 0;
    private int qa_session = 0;
    private int poll_activated = 0;
    private int poll_session = 0;
    private int channel = 0;
    private int channel_activated = 0;
    private String streaming_platform = "";
    private String streaming_content = "";
    private int streaming_activated = 0;

    //Campos para Slots
    private int limited = 0;
    private int capacity = 0;
    /**
     * Read from the JSON key "assistance"; getAssistantsLeft subtracts it from capacity.
     */
    private int assistants = 0;
    private int slot = 0;
    private int queue = 0;
    /**
     * Read from the JSON key "im_queue", not "in_queue".
     */
    private int in_queue = 0;

    //Añadido para organizar agenda
    private int order = 0;

    /**
     * Read from the JSON key "hidden_detail".
     */
    private int hidden = 0;

    /**
     * Set only when the JSON object has an "imap_point" key; otherwise it keeps its default of 0.
     */
    private int imap = 0;

    private int no_end_time = 0;

    /**
     * The JSON constructor never fills this, so it stays null until setDate_time is called.
     */
    private Date date_time;
    private boolean pay = false;

    /**
     * These lists are held apart from the list_speakers and list_moderators ID strings; the
     * getArrayList methods build fresh lists and do not store them here.
     */
    private ArrayList<Speaker> speakersArray = new ArrayList<>();
    private ArrayList<Speaker> moderatorsArray = new ArrayList<>();
    private SpeedMeeting speedMeeting;

    /**
     * Names of a table and its columns. Some differ from the field or JSON key they match:
     * "my_rated" against my_rate, "agenda_order" against order, and "imap_point" against imap.
     */
    public static final String TABLE_NAME = "Agenda";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_EVENT = "id_event";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_SPEAKERS = "speakers";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_TIME_START = "time_start";
    public static final String COLUMN_TIME_END = "time_end";
    public static final String COLUMN_MY = "my";
    public static final String COLUMN_CATEGORIES = "categories";
    public static final String COLUMN_RATED = "rated";
    public static final String COLUMN_TIMES_RATED = "times_rated";
    public static final String COLUMN_MY_RATED = "my_rated";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_LIST_SPEAKERS = "list_speakers";
    public static final String COLUMN_LIST_MODERATORS = "list_moderators";
    public static final String COLUMN_LIST_SPONSORS = "list_sponsors";
    public static final String COLUMN_ROOM = "room";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_EVENT_AVAILABLE = "event_available";
    public static final String COLUMN_INSCRIPTION = "inscription";
    public static final String COLUMN_URL_OUT_ACTIVATED = "url_out_activated";
    public static final String COLUMN_URL_OUT = "url_out";

    public static final String COLUMN_QA_ACTIVATED = "qa_activated";
    public static final String COLUMN_QA_SESSION = "qa_session";
    public static final String COLUMN_POLL_ACTIVATED = "poll_activated";
    public static final String COLUMN_POLL_SESSION = "poll_session";
    public static final String COLUMN_CHANNEL_ACTIVATED = "channel_activated";
    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_STREAMING_PLATFORM = "streaming_platform";
    public static final String COLUMN_STREAMING_CONTENT = "streaming_content";
    public static final String COLUMN_STREAMING_ACTIVATED = "streaming_activated";
    public static final String COLUMN_ORDER = "agenda_order";
    public static final String COLUMN_HIDDEN = "hidden";
    public static final String COLUMN_IMAP = "imap_point";
    public static final String COLUMN_NO_END_TIME = "no_end_time";

    public static final String COLUMN_LIST_LIMITED = "limited";
    public static final String COLUMN_LIST_CAPACITY = "capacity";
    public static final String COLUMN_LIST_ASSISTANTS = "assistants";
    public static final String COLUMN_LIST_SLOT = "slot";
    public static final String COLUMN_LIST_QUEUE = "queue";
    public static final String COLUMN_LIST_IN_QUEUE = "in_queue";

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public int getInscription() {
        return inscription;
    }

    public void setInscription(int inscription) {
        this.inscription = inscription;
    }

    public int getEvent_available() {
        return event_available;
    }

    public void setEvent_available(int event_available) {
        this.event_available = event_available;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getRoom() {
        return room;
    }

    public void setRoom(int room) {
        this.room = room;
    }

    public int getUrl_out_activated() {
        return url_out_activated;
    }
    public void setUrl_out_activated(int url_out_activated) {
        this.url_out_activated = url_out_activated;
    }
    public String getUrl_out() {
        return url_out;
    }
    public void setUrl_out(String url_out) {
        this.url_out = url_out;
    }

    public Date getDate_time() {
        return date_time;
    }

    public void setDate_time(Date date_time) {
        this.date_time = date_time;
    }

    public SpeedMeeting getSpeedMeeting() {
        return speedMeeting;
    }

    public void setSpeedMeeting(SpeedMeeting speedMeeting) {
        this.speedMeeting = speedMeeting;
    }

    public String getList_sponsors() {
        return list_sponsors;
    }

    public void setList_sponsors(String list_sponsors) {
        this.list_sponsors = list_sponsors;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel_activated() {
        return channel_activated;
    }

    public void setChannel_activated(int channel_activated) {
        this.channel_activated = channel_activated;
    }

    public int getStreaming_activated() {
        return streaming_activated;
    }

    public void setStreaming_activated(int streaming_activated) {
        this.streaming_activated = streaming_activated;
    }

    public int getPoll_activated() {
        return poll_activated;
    }

    public void setPoll_activated(int poll_activated) {
        this.poll_activated = poll_activated;
    }

    public int getPoll_session() {
        return poll_session;
    }

    public void setPoll_session(int poll_session) {
        this.poll_session = poll_session;
    }

    public int getQa_activated() {
        return qa_activated;
    }

    public void setQa_activated(int qa_activated) {
        this.qa_activated = qa_activated;
    }

    public int getQa_session() {
        return qa_session;
    }

    public void setQa_session(int qa_session) {
        this.qa_session = qa_session;
    }

    public String getStreaming_platform() {
        return streaming_platform;
    }

    public void setStreaming_platform(String streaming_platform) {
        this.streaming_platform = streaming_platform;
    }

    public String getStreaming_content() {
        return streaming_content;
    }

    public void setStreaming_content(String streaming_content) {
        this.streaming_content = streaming_content;
    }

    public int getImap() {
        return imap;
    }

    public void setImap(int imap) {
        this.imap = imap;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public int getIn_queue() {
        return in_queue;
    }

    public void setIn_queue(int in_queue) {
        this.in_queue = in_queue;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getRated() {
        return rated;
    }

    public void setRated(double rated) {
        this.rated = rated;
    }

    public int getTimes_rated() {
        return times_rated;
    }

    public void setTimes_rated(int times_rated) {
        this.times_rated = times_rated;
    }

    public int getMy_rate() {
        return my_rate;
    }

    public void setMy_rate(int my_rate) {
        this.my_rate = my_rate;
    }

    public int getId_event() {
        return id_event;
    }

    public void setId_event(int id_event) {
        this.id_event = id_event;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpeakers() {
        return speakers;
    }

    public void setSpeakers(String speakers) {
        this.speakers = speakers;
    }

    /**
     * Derives membership on each call instead of returning the my field. Paid sessions (price
     * above 0) return the stored inscription value as is. Free sessions look the id up in the
     * favourites preference string.
     */
    public int getMy(Context context) {
        if (this.price > 0){
            return this.inscription;
        } else {
            // Splitting the preference into exact tokens means that with favourites "4,15,22", id
            // 15 returns 1 and id 5 returns 0, since "5" never equals "15". An empty preference
            // splits to a single "" token and matches no id.
            List<String> fav_sessions = Arrays.asList(PreferencesFavs.getFavSessions(context).split(","));
            return fav_sessions.contains(String.valueOf(id)) ? 1 : 0;
        }

    }

    public void setMy(int my) {
        this.my = my;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getList_speakers() {
        return list_speakers;
    }

    public void setList_speakers(String list_speakers) {
        this.list_speakers = list_speakers;
    }

    /**
     * Resolves each ID in list_speakers through the speaker DAO, keeping the input order. The list
     * is new on each call and empty when list_speakers is empty.
     */
    public ArrayList<Speaker> getArrayListSpeakers(EventDatabase db, SpeakersDAOImplem speakersDAOImplem){
        ArrayList<Speaker> al_speakers = new ArrayList<>();

        // Without this guard, "".split(",") gives one empty token and Integer.parseInt would throw
        // NumberFormatException. Any other non-numeric token still throws.
        if (!list_speakers.equals("")) {
            String[] separate = list_speakers.split(",");
            for (String s : separate) {
                Speaker speaker = speakersDAOImplem.selectSpeaker(db, Integer.parseInt(s));
                // A Speaker whose id comes back as 0 is skipped, so IDs the DAO lookup does not
                // resolve leave no empty entries in the result.
                if ( speaker.getId() != 0) {
                    al_speakers.add(speaker);
                }
            }
        }
        return al_speakers;
    }

    /**
     * Works like getArrayListSpeakers. The trailing comma that the constructor writes into
     * list_moderators is harmless, because split drops the trailing empty token: "4,9," yields 4
     * and 9.
     */
    public ArrayList<Speaker> getArrayListModerators(EventDatabase db, SpeakersDAOImplem speakersDAOImplem){
        ArrayList<Speaker> al_moderators = new ArrayList<>();

        if (!list_moderators.equals("")) {
            String[] separate = list_moderators.split(",");
            for (String s : separate) {
                Speaker moderator = speakersDAOImplem.selectSpeaker(db, Integer.parseInt(s));
                if ( moderator.getId() != 0) {
                    al_moderators.add(moderator);
                }
            }
        }
        return al_moderators;
    }

    /**
     * Resolves the sponsor IDs through the sponsor DAO. As with moderators, the trailing comma in
     * list_sponsors is dropped by split, and sponsors with id 0 are left out.
     */
    public ArrayList<Sponsor> getArrayListSponsors(EventDatabase db, SponsorDAOImplem sponsorDAOImplem){
        ArrayList<Sponsor> al_sponsors = new ArrayList<>();

        if (!list_sponsors.equals("")) {
            String[] separate = list_sponsors.split(",");
            for (String s : separate) {
                Sponsor sponsor = sponsorDAOImplem.selectSponsor(db, Integer.parseInt(s));
                if ( sponsor.getId() != 0) {
                    al_sponsors.add(sponsor);
                }
            }
        }
        return al_sponsors;
    }

    public int getLimited() {
        return limited;
    }

    public void setLimited(int limited) {
        this.limited = limited;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getAssistants() {
        return assistants;
    }

    public void setAssistants(int assistants) {
        this.assistants = assistants;
    }

    /**
     * Plain subtraction with no clamping: capacity 50 and 47 assistants give 3, and more
     * assistants than capacity give a negative number.
     */
    public int getAssistantsLeft(){
        return (getCapacity() - getAssistants());
    }

    public String getList_moderators() {
        return list_moderators;
    }

    public void setList_moderators(String list_moderators) {
        this.list_moderators = list_moderators;
    }

    public int getNo_end_time() {
        return no_end_time;
    }

    public void setNo_end_time(int no_end_time) {
        this.no_end_time = no_end_time;
    }

    public ArrayList<Speaker> getSpeakersArray() {
        return speakersArray;
    }

    public void setSpeakersArray(ArrayList<Speaker> speakersArray) {
        this.speakersArray = speakersArray;
    }

    public ArrayList<Speaker> getModeratorsArray() {
        return moderatorsArray;
    }

    public void setModeratorsArray(ArrayList<Speaker> moderatorsArray) {
        this.moderatorsArray = moderatorsArray;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    /**
     * Joins date and time_start with a space, converts the result with ParseLocalTime, and returns
     * the part before the first space. If the converted string has no space, getTimeStartLocal and
     * getTimeEndLocal would throw ArrayIndexOutOfBoundsException when reading index 1.
     */
    public String getDateLocal(Context context){
        String local_time = ParseLocalTime.changeDateToLocal(context,  getDate() + " " + getTime_start());
        String[] separate = local_time.split(" ");
        return separate[0];
    }

    public String getTimeStartLocal(Context context){
        String local_time = ParseLocalTime.changeDateToLocal(context,  getDate() + " " + getTime_start());
        String[] separate = local_time.split(" ");
        return separate[1];
    }

    /**
     * Pairs the session's single date with time_end, so the end time is converted as if it falls
     * on the same day as the start.
     */
    public String getTimeEndLocal(Context context){
        String local_time = ParseLocalTime.changeDateToLocal(context,  getDate() + " " + getTime_end());
        String[] separate = local_time.split(" ");
        return separate[1];
    }

    /**
     * Identity rests on id alone: two sessions with the same id are equal even when every other
     * field differs. That lets List.contains and indexOf match a session after it is reloaded.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null
                && obj instanceof Agenda) {
            Agenda agenda = (Agenda) obj;
            return (this.id == agenda.id);
        }
        return false;

    }

    /**
     * Leaves every field at its declared default; callers fill the object through the setters.
     */
    public Agenda (){
    }

    /**
     * Reads the session fields, its slots and its streaming settings from one server object.
     * getInt, getString, getDouble and getJSONArray throw JSONException when a key is missing or
     * has the wrong type, so every key except "imap_point" is required. ParseException comes from
     * parsing the start times of booked slots.
     */
    public Agenda (JSONObject agenda, int position, EventDatabase db, AgendaSlotDAOImplem agendaSlotDAOImplem, Context context) throws JSONException, ParseException {
        int id = agenda.getInt ("id");
        String name = agenda.getString("name");
        String desc  = agenda.getString ("desc");
        String location = agenda.getString("location");
        String speakers = agenda.getString ("speakers");
        String date = agenda.getString ("date");
        String start = agenda.getString ("time_start");
        String end = agenda.getString ("time_end");
        String url = agenda.getString ("url");
        double rated = agenda.getDouble("rated");
        int times_rated = agenda.getInt("times_rated");
        int my_rate = agenda.getInt("my_rate");
        int no_end_time = agenda.getInt("no_end_time");
        int limited = agenda.getInt("limited");
        int capacity = agenda.getInt("capacity");
        // Several JSON keys differ from the field names: "assistance", "im_queue", "hidden_detail"
        // and, below, "polls_session" and "polls_activated".
        int assistants = agenda.getInt("assistance");
        int slot = agenda.getInt("slot");
        int queue = agenda.getInt("queue");
        int in_queue = agenda.getInt("im_queue");
        int hidden = agenda.getInt("hidden_detail");

        // The only optional key; when it is absent, imap keeps 0.
        if (agenda.has("imap_point")){
            int imap_point = agenda.getInt ("imap_point");
            setImap(imap_point);
        }


        //Categories are IDs
        JSONArray categories = agenda.getJSONArray("categories");
        // Category IDs are collected as Integers so that toString gives the bracketed form stored
        // in categories.
        ArrayList<Integer> al_categories = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++){
            al_categories.add( categories.getInt(i));
        }

        int room = agenda.getInt("room");
        double price = agenda.getDouble("price");
        int event_available = agenda.getInt("event_available");
        int inscription = agenda.getInt("inscription");

        // id, price and inscription must be set before the slots loop, because getMy reads them
        // there to decide whether alarms are removed.
        setRoom(room);
        setPrice(price);
        setEvent_available(event_available);
        setInscription(inscription);

        setId(id);
        setName(name);
        setDesc(desc);
        setLocation(location);
        setSpeakers(speakers);
        setDate(date);
        setTime_start(start);
        setTime_end(end);
        setCategories(al_categories.toString());
        setUrl(url);
        setRated(rated);
        setTimes_rated(times_rated);
        setMy_rate(my_rate);
        setLimited(limited);
        setCapacity(capacity);
        setAssistants(assistants);
        setSlot(slot);
        setQueue(queue);
        setIn_queue(in_queue);
        // Order is 1-based: the object at position 0 of the source array gets order 1. The
        // position parameter is used only for this; the position field is not set.
        setOrder(position+1);
        setHidden(hidden);
        setNo_end_time(no_end_time);

        JSONArray list_speakers = agenda.getJSONArray("list_speakers");
        ArrayList<Integer> al_list_speakers = new ArrayList<>();
        for (int i = 0; i < list_speakers.length(); i++){
            al_list_speakers.add(list_speakers.getInt(i));
        }

        // Turns ArrayList.toString output into a bare ID list: [4, 9] becomes "[4, 9]", then
        // "[4,9]", then "4,9"; an empty array becomes "[]" and then "".
        setList_speakers(al_list_speakers.toString().replace(" ", "").replace("[", "").replace("]", ""));

        JSONArray moderators = agenda.getJSONArray("moderators");
        // Builds the list by appending each ID followed by a comma, so [4, 9] gives "4,9," and an
        // empty array gives "".
        String list = "";
        for (int i = 0; i < moderators.length(); i++){
            list = list+moderators.getInt(i)+",";
        }

        setList_moderators(list);


        JSONArray sponsors = agenda.getJSONArray("sponsors");
        String slist = "";
        for (int i = 0; i < sponsors.length(); i++){
            slist = slist+sponsors.getInt(i)+",";
        }

        setList_sponsors(slist);

        //Parse so we can add the starting_time to local time
        JSONArray slots = agenda.getJSONArray("slots");
        // Each slot is written through the slot DAO and then checked for alarms within the same
        // pass. A failure to parse a later slot throws out of the constructor after earlier slots
        // have already been inserted.
        for (int j = 0; j < slots.length(); j++){
            JSONObject slot_data = slots.getJSONObject(j);

            int id_slot = slot_data.getInt("id");
            String time_start_slot = slot_data.getString("time_start");
            String time_end_slot = slot_data.getString("time_end");
            int capacity_slot = slot_data.getInt("capacity");
            int assisance_slot = slot_data.getInt("assistance");
            int my_slot = slot_data.getInt("my");

            AgendaSlot slot_class = new AgendaSlot();
            slot_class.setId(id_slot);
            slot_class.setId_agenda(id);
            // The slot stores the session's date, not its own, and getAgendaDateLocal below
            // converts from that date.
            slot_class.setAgenda_date(date);
            slot_class.setTime_start(time_start_slot);
            slot_class.setTime_end(time_end_slot);
            slot_class.setCapacity(capacity_slot);
            slot_class.setAssistance(assisance_slot);
            slot_class.setMy(my_slot);

            agendaSlotDAOImplem.insert(slot_class,db);

            //Notifications: the slot alarm is removed if the session is not in my agenda; for a booked slot that
            //has not started yet, an alarm is set 5 minutes before its start.
            NotificationUtils notificationUtils = new NotificationUtils(context);
            // With the session not in the user's agenda, the slot alarm for this session is
            // removed. Because the check does not depend on the slot, it repeats on each pass of
            // the loop.
            if(this.getMy(context) == 0){
                notificationUtils.removeAlarmSlotAgenda(this);
            }

            // Only slots the server marks with my equal to 1 get an alarm.
            if(my_slot == 1){
                String slot_start = slot_class.getAgendaDateLocal(context) + " " + slot_class.getTimeStartLocal(context);
                // The local date and time string must match "yyyy-MM-dd HH:mm:ss" or parse throws
                // ParseException. The formatter uses the device's default time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date slot_date = simpleDateFormat.parse(slot_start);

                // Slots that start at or before the stored server date and time get no alarm, so a
                // past slot schedules nothing.
                if(slot_date.after(PreferencesApp.getServerDateDate(context))){
                    // Five minutes is 5 × 60000 = 300000 ms, so a slot starting at 10:30:00 local
                    // time gets an alarm at 10:25:00. The product fits in an int, and the
                    // subtraction is done in long.
                    long millisInfuture = slot_date.getTime()-5*60000;
                    notificationUtils.setAlarmSlotAgenda(millisInfuture, this, slot_class.getTimeStartLocal(context));
                }
            }
        }


        //Campos para canal de streaming del evento
        int streaming_activated = agenda.getInt("streaming_activated");
        String streaming_platform = agenda.getString("streaming_platform");
        String streaming_content = agenda.getString("streaming_content");

        int qa_session = agenda.getInt("qa_session");
        int qa_activated = agenda.getInt("qa_activated");
        // These poll keys are plural in the JSON ("polls_session", "polls_activated"), while the
        // fields and setters are singular.
        int poll_session = agenda.getInt("polls_session");
        int poll_activated = agenda.getInt("polls_activated");
        int channel_activated = agenda.getInt("channel_activated");
        int channel = agenda.getInt("channel");

        setStreaming_activated(streaming_activated);
        setStreaming_platform(streaming_platform);
        setStreaming_content(streaming_content);
        setQa_session(qa_session);
        setQa_activated(qa_activated);
        setPoll_session(poll_session);
        setPoll_activated(poll_activated);
        setChannel_activated(channel_activated);
        setChannel(channel);

        //Campo para canal de emision directa o ficha de la actividad
        int url_out_activated = agenda.getInt("url_out_activated");
        String url_out = agenda.getString("url_out");

        setUrl_out_activated(url_out_activated);
        setUrl_out(url_out);
        // This must run after the setters above, because it overwrites the four activated flags
        // that were just read from JSON. The qa_session, poll_session and channel values are kept.
        // A url_out_activated of 1 with an empty url_out leaves the flags as the server sent them.
        if(url_out_activated == 1 && !url_out.equals("")){
            setStreaming_activated(0);
            setQa_activated(0);
            setPoll_activated(0);
            setChannel_activated(0);
        }
    }

}
