/*
 * Holds an attendee's columns and the values of the event's dynamic fields, filled either by
 * setters or by the constructor that reads one server item. The constructor flattens the item's
 * field list into a map keyed by field id, keeps it both as JSON text in fields and as the
 * transient map, and copies name, last name, position and company into the *_search texts. Getters
 * that take a Context look through DynamicFieldsSingleton for the field with a given ref and read
 * its value from the map, which is rebuilt from fields after deserialization or setFields.
 * Favourite state is read from PreferencesFavs on each call.
 */
package com.norralix.brand2019.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.DynamicJoin.JoinMain;
import com.norralix.brand2019.DynamicJoin.JoinOption;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.singleton.DynamicFieldsSingleton;
import com.norralix.brand2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attendee of the event (table Attendee). Besides its columns it keeps the values of its dynamic
 * fields as JSON text, {"<field id>":"<value>"} (options as "3,7"); the profile getters taking a
 * Context return the value of the dynamic field with that ref when the attendee has one, else the
 * column. The *_search texts hold name, last name, position and company as received, for search
 * and sorting.
 */
public class Attendee implements Serializable {
    private String name_search = "";
    private String last_name_search = "";
    private String position_search = "";
    private String company_search = "";
    private String note = "";
    private String subroles = "";
    private String qr_public = "";
    /**
     * JSON object text of field id to value; fieldValues() parses it only when it starts with "{".
     */
    private String fields = "";
    private String stand = "";
    private String phone = "";
    private String dni = "";
    private String name = "";
    private String lastname = "";
    private String position = "";
    private String company = "";
    private String img = "";
    private String description = "";
    private String web = "";
    private String linkedin = "";
    private String twitter = "";
    private String facebook = "";
    private String behance = "";
    private String youtube = "";
    private String contactmail = "";
    private String instagram = "";
    private String soundcloud = "";
    private int id = 0;
    private int event = 0;
    private int role = 0;
    private int vip = 0;
    private int sponsor = 0;
    private int speaker = 0;
    private int exhibitor = 0;
    private int isOrganizer = 0;
    private int perms_leads = 0;
    private int num_att = 0;
    private int score = 0;
    private int order = 0;
    private int sponsor_category = 0;
    private int orden = 0;
    private int networking = 0;
    private int user_exhibitor = 0;
    private int register_validated = 0;
    private int status = 0;
    private int deactivated = 0;
    private int noRead = 0;
    private int complete = 0;
    private int me = 0;
    private int available = 0;
    private int num_meetings_used = 0;
    private int num_meetings_max = 0;
    private int favorite = 0;

    /** Parsed fields, built on first use; not serialized. */
    private transient Map<String, String> fieldValues;

    public Attendee() {
    }

    /**
     * Builds an attendee from an item of attendee_get_news. Its "fields" array ([{id, value}], a
     * value may be an array of option ids) gives name, last name, position and company through
     * the ids of the dynamic fields with those refs (posName...); the plain keys are the fallback.
     */
    public Attendee(JSONObject item, Gson gson, int posName, int posLastName, int posPosition, int posCompany) throws JSONException {
        // getInt throws JSONException when "id" is missing, so an item without an id yields no
        // Attendee; the other keys use opt* reads and default to 0 or "".
        id = item.getInt("id");
        // A LinkedHashMap keeps the server's field order in the JSON text; a repeated field id
        // overwrites the earlier value but keeps its first position.
        Map<String, String> values = new LinkedHashMap<>();
        JSONArray array = item.optJSONArray("fields");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject field = array.getJSONObject(i);
                Object value = field.opt("value");
                String text;
                // An array value is joined with commas, e.g. [3, 7] becomes "3,7", the form
                // getMain splits on.
                if (value instanceof JSONArray) {
                    JSONArray options = (JSONArray) value;
                    StringBuilder builder = new StringBuilder();
                    for (int j = 0; j < options.length(); j++)
                        builder.append(j == 0 ? "" : ",").append(options.get(j));
                    text = builder.toString();
                } else {
                    // Both a missing value and JSON null become "", so every map value is a
                    // non-null string.
                    text = value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
                }
                values.put(String.valueOf(field.getInt("id")), text);
            }
        }
        // Setting both the text and the map lets the Context getters read values without parsing
        // fields again.
        fields = gson.toJson(values);
        fieldValues = values;

        // With posName 12 and a field {"id":12,"value":"Ana"}, name is "Ana"; if field 12 is
        // absent or "", the item's plain "name" key is used.
        name = valueOr(values, posName, text(item, "name"));
        lastname = valueOr(values, posLastName, text(item, "last_name"));
        position = valueOr(values, posPosition, text(item, "position"));
        company = valueOr(values, posCompany, text(item, "company"));
        // The search texts take the resolved values, so they follow the dynamic fields when those
        // are set.
        name_search = name;
        last_name_search = lastname;
        position_search = position;
        company_search = company;

        event = item.optInt("event");
        img = text(item, "img");
        description = text(item, "description");
        web = text(item, "web");
        linkedin = text(item, "linkedin");
        twitter = text(item, "twitter");
        facebook = text(item, "facebook");
        behance = text(item, "behance");
        youtube = text(item, "youtube");
        contactmail = text(item, "contactmail");
        instagram = text(item, "instagram");
        soundcloud = text(item, "soundcloud");
        role = item.optInt("role");
        // The item's is_* flags map onto the fields without the prefix; order_az below fills
        // orden.
        vip = item.optInt("is_vip");
        sponsor = item.optInt("is_sponsor");
        speaker = item.optInt("is_speaker");
        exhibitor = item.optInt("is_exhibitor");
        isOrganizer = item.optInt("is_organizer");
        sponsor_category = item.optInt("sponsor_category");
        perms_leads = item.optInt("perms_leads");
        qr_public = text(item, "qr_public");
        // The signed-in account's private note on this attendee.
        note = text(item, "note");
        score = item.optInt("score");
        order = item.optInt("order");
        orden = item.optInt("order_az");
        num_att = item.optInt("num_att");
        networking = item.optInt("networking");
        user_exhibitor = item.optInt("user_exhibitor");
        stand = text(item, "stand");
        phone = text(item, "phone");
        dni = text(item, "dni");
        register_validated = item.optInt("register_validated");
        status = item.optInt("status");
        deactivated = item.optInt("deactivated");
        // Subrole ids keep the array form, e.g. "[7,9,12]".
        JSONArray subroleIds = item.optJSONArray("subroles");
        // A missing or non-array "subroles" is stored as "[]", so the text always holds an array.
        subroles = subroleIds != null ? subroleIds.toString() : "[]";
    }

    /** The key's text, "" when it is missing or null. */
    private static String text(JSONObject item, String key) {
        // isNull is true for a missing key as well as for JSON null, so optString only runs on a
        // present value.
        return item.isNull(key) ? "" : item.optString(key);
    }

    private static String valueOr(Map<String, String> values, int fieldId, String fallback) {
        String value = values.get(String.valueOf(fieldId));
        // An empty value counts as absent, so it never replaces a non-empty fallback.
        return value != null && !value.equals("") ? value : fallback;
    }

    private Map<String, String> fieldValues() {
        if (fieldValues == null) {
            Map<String, String> values = null;
            // Text that does not start with "{" (empty, or another form) is not parsed, and a null
            // parse result also ends in an empty map, so callers never get null.
            if (fields != null && fields.startsWith("{")) {
                values = GsonSingleton.getInstance().fromJson(fields, new TypeToken<LinkedHashMap<String, String>>(){}.getType());
            }
            fieldValues = values != null ? values : new LinkedHashMap<String, String>();
        }
        return fieldValues;
    }

    /** This attendee's value of the event's dynamic field with the given ref, or null if none. */
    private String fieldValue(Context context, String ref) {
        // The first event field whose ref matches wins; the result is null both when no field has
        // the ref and when this attendee has no value for that field's id.
        for (Join join : DynamicFieldsSingleton.getInstance(context)) {
            if (ref.equals(join.getRef()))
                return fieldValues().get(String.valueOf(join.getId()));
        }
        return null;
    }

    private String dynamicValue(Context context, String ref, String column) {
        String value = fieldValue(context, ref);
        // An empty dynamic value falls back to the column, and a null column gives "", e.g. ref
        // "web" with value "" and web "x.com" returns "x.com".
        if (value != null && !value.equals(""))
            return value;
        return column != null ? column : "";
    }

    /**
     * The attendee's value of the event's main field (is_main 1) with the colour of the chosen
     * option; null when the event has no main field.
     */
    public JoinMain getMain(Context context) {
        for (Join join : DynamicFieldsSingleton.getInstance(context)) {
            // Only the first field with is_main 1 is used; later main fields are never read.
            if (join.getIs_main() != 1)
                continue;
            String value = fieldValues().get(String.valueOf(join.getId()));
            if (value == null)
                value = "";
            // Only the first comma-separated option is matched: value "3,7" tests "3" against each
            // option's id and its value text.
            String first = value.split(",")[0].trim();
            if (join.getJoinOptions() != null) {
                for (JoinOption option : join.getJoinOptions()) {
                    if (String.valueOf(option.getId()).equals(first) || first.equals(option.getValue()))
                        return new JoinMain(option.getValue(), option.getColor() != null ? option.getColor() : "");
                }
            }
            // When no option matches, or the field has no options, the whole stored value is
            // returned with an empty colour, e.g. "3,7" stays "3,7".
            return new JoinMain(value, "");
        }
        return null;
    }

    /** 1 when the id is in the favourite attendees preference, else 0. */
    public int getFavorite(Context context) {
        // The preference is split into exact elements, so id 1 does not match a stored "12"; the
        // favorite field set by setFavorite is not read here.
        return Arrays.asList(PreferencesFavs.getFavAttendees(context).split(",")).contains(String.valueOf(id)) ? 1 : 0;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getName_search() {
        return name_search;
    }

    public void setName_search(String name_search) {
        this.name_search = name_search;
    }

    public String getLast_name_search() {
        return last_name_search;
    }

    public void setLast_name_search(String last_name_search) {
        this.last_name_search = last_name_search;
    }

    public String getPosition_search() {
        return position_search;
    }

    public void setPosition_search(String position_search) {
        this.position_search = position_search;
    }

    public String getCompany_search() {
        return company_search;
    }

    public void setCompany_search(String company_search) {
        this.company_search = company_search;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSubroles() {
        return subroles;
    }

    public void setSubroles(String subroles) {
        this.subroles = subroles;
    }

    public String getQr_public() {
        return qr_public;
    }

    public void setQr_public(String qr_public) {
        this.qr_public = qr_public;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
        // Clearing the cached map makes the next Context getter parse the new text; without it old
        // values would still be returned.
        this.fieldValues = null;
    }

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getSponsor() {
        return sponsor;
    }

    public void setSponsor(int sponsor) {
        this.sponsor = sponsor;
    }

    public int getSpeaker() {
        return speaker;
    }

    public void setSpeaker(int speaker) {
        this.speaker = speaker;
    }

    public int getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(int exhibitor) {
        this.exhibitor = exhibitor;
    }

    public int getIsOrganizer() {
        return isOrganizer;
    }

    public void setIsOrganizer(int isOrganizer) {
        this.isOrganizer = isOrganizer;
    }

    public int getPerms_leads() {
        return perms_leads;
    }

    public void setPerms_leads(int perms_leads) {
        this.perms_leads = perms_leads;
    }

    public int getNum_att() {
        return num_att;
    }

    public void setNum_att(int num_att) {
        this.num_att = num_att;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSponsor_category() {
        return sponsor_category;
    }

    public void setSponsor_category(int sponsor_category) {
        this.sponsor_category = sponsor_category;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getNetworking() {
        return networking;
    }

    public void setNetworking(int networking) {
        this.networking = networking;
    }

    public int getUser_exhibitor() {
        return user_exhibitor;
    }

    public void setUser_exhibitor(int user_exhibitor) {
        this.user_exhibitor = user_exhibitor;
    }

    public int getRegister_validated() {
        return register_validated;
    }

    public void setRegister_validated(int register_validated) {
        this.register_validated = register_validated;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDeactivated() {
        return deactivated;
    }

    public void setDeactivated(int deactivated) {
        this.deactivated = deactivated;
    }

    public int getNoRead() {
        return noRead;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public int getMe() {
        return me;
    }

    public void setMe(int me) {
        this.me = me;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getNum_meetings_used() {
        return num_meetings_used;
    }

    public void setNum_meetings_used(int num_meetings_used) {
        this.num_meetings_used = num_meetings_used;
    }

    public int getNum_meetings_max() {
        return num_meetings_max;
    }

    public void setNum_meetings_max(int num_meetings_max) {
        this.num_meetings_max = num_meetings_max;
    }

    public String getName(Context context) {
        // Each call goes through DynamicFieldsSingleton, so a field with ref "name" overrides the
        // column whenever the attendee has a non-empty value for it.
        return dynamicValue(context, "name", name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName(Context context) {
        return dynamicValue(context, "last_name", lastname);
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPosition(Context context) {
        return dynamicValue(context, "position", position);
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompany(Context context) {
        return dynamicValue(context, "company", company);
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * The image follows the same rule: a dynamic field with ref "img" and a non-empty value
     * replaces the img column.
     */
    public String getImg(Context context) {
        return dynamicValue(context, "img", img);
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDescription(Context context) {
        return dynamicValue(context, "description", description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWeb(Context context) {
        return dynamicValue(context, "web", web);
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getLinkedin(Context context) {
        return dynamicValue(context, "linkedin", linkedin);
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getTwitter(Context context) {
        return dynamicValue(context, "twitter", twitter);
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getFacebook(Context context) {
        return dynamicValue(context, "facebook", facebook);
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getBehance(Context context) {
        return dynamicValue(context, "behance", behance);
    }

    public void setBehance(String behance) {
        this.behance = behance;
    }

    public String getYoutube(Context context) {
        return dynamicValue(context, "youtube", youtube);
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getContactmail(Context context) {
        return dynamicValue(context, "contactmail", contactmail);
    }

    public void setContactmail(String contactmail) {
        this.contactmail = contactmail;
    }

    public String getInstagram(Context context) {
        return dynamicValue(context, "instagram", instagram);
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    /**
     * Reads ref "soundcloud", the same key the constructor reads, with the soundcloud column as
     * fallback.
     */
    public String getSoundCloud(Context context) {
        return dynamicValue(context, "soundcloud", soundcloud);
    }

    public void setSoundCloud(String soundcloud) {
        this.soundcloud = soundcloud;
    }
}
