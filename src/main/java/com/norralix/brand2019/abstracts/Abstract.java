/*
 * Holds one abstract, either built from a server JSON item by the second constructor or filled
 * field by field through the setters. The constructor requires id and name and reads every other
 * key with a default. It flattens the category array into a comma-separated string and serializes
 * the document list to JSON text with the shared Gson instance; getDocumentsArrayList turns that
 * text back into objects.
 */
package com.norralix.brand2019.abstracts;

import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scientific abstract (poster) of the event, a row of the "abstract" table. user is the author's
 * attendee id. categories is kept as "3,7" and documents as the JSON text of a Document list.
 */
public class Abstract implements Serializable {

    /**
     * Strings start as "" and numbers as 0, so an object made with the empty constructor holds no
     * null strings except where a setter stores one.
     */
    private int id;
    private String name = "", stand = "", web = "", mail = "", phone = "";
    private String linkedin = "", twitter = "", facebook = "", instagram = "";
    /**
     * hidden and favorite are 0 when the JSON lacks them. sort holds the position passed to the
     * constructor, not a server value.
     */
    private int hidden, sort, favorite;
    private String categories = "", logo = "", description = "";
    /**
     * This is 0 when the JSON item has no user key.
     */
    private int user;
    private String user_name = "", user_lastname = "", user_position = "", user_company = "", user_mail = "";
    private String video = "", video_platform = "", documents = "";
    /**
     * Each flag is 0 when its key is missing.
     */
    private int html_activated, banner_activated, chat_activated, docs_activated, video_activated;
    private int banner_height;
    private String html = "", banner = "";
    private int meetings_activated;
    /**
     * The constructor leaves this default in place; only setAttendee replaces it.
     */
    private Attendee attendee = new Attendee();

    public Abstract() {
    }

    /**
     * position becomes sort, so the list keeps the server's order.
     */
    public Abstract(JSONObject item, int position) throws JSONException {
        id = item.getInt("id");
        name = item.getString("name");
        stand = item.optString("stand", "");
        web = item.optString("web", "");
        mail = item.optString("mail", "");
        phone = item.optString("phone", "");
        linkedin = item.optString("linkedin", "");
        twitter = item.optString("twitter", "");
        facebook = item.optString("facebook", "");
        instagram = item.optString("instagram", "");
        hidden = item.optInt("hidden", 0);
        favorite = item.optInt("favorite", 0);
        logo = item.optString("logo", "");
        // The server key for the description is "desc".
        description = item.optString("desc", "");
        // For example, an item passed with position 2 gets sort 2.
        sort = position;

        user = item.optInt("user", 0);
        user_name = item.optString("user_name", "");
        user_lastname = item.optString("user_lastname", "");
        user_position = item.optString("user_position", "");
        user_company = item.optString("user_company", "");
        user_mail = item.optString("user_mail", "");

        video = item.optString("video", "");
        video_platform = item.optString("video_platform", "");

        html_activated = item.optInt("html_activated", 0);
        banner_activated = item.optInt("banner_activated", 0);
        chat_activated = item.optInt("chat_activated", 0);
        docs_activated = item.optInt("docs_activated", 0);
        video_activated = item.optInt("video_activated", 0);
        banner_height = item.optInt("banner_height", 0);
        html = item.optString("html", "");
        banner = item.optString("banner", "");
        meetings_activated = item.optInt("meetings_activated", 0);

        // Category ids [3, 7] are kept as "3,7".
        JSONArray cats = item.optJSONArray("categories");
        StringBuilder builder = new StringBuilder();
        // A missing categories key or an empty array gives "". A non-integer element makes getInt
        // throw.
        for (int i = 0; cats != null && i < cats.length(); i++) {
            // A comma goes only between items: [5] gives "5" and [3, 7, 9] gives "3,7,9".
            if (i > 0) builder.append(",");
            builder.append(cats.getInt(i));
        }
        categories = builder.toString();

        // A missing documents key leaves this list empty, so documents becomes the JSON of an
        // empty list.
        ArrayList<Document> docs = new ArrayList<>();
        JSONArray docsJson = item.optJSONArray("documents");
        for (int i = 0; docsJson != null && i < docsJson.length(); i++) {
            // Each document must have id, name and file; description and format default to "". One
            // malformed document makes the whole constructor fail.
            JSONObject docJson = docsJson.getJSONObject(i);
            Document document = new Document();
            document.setId(docJson.getInt("id"));
            document.setName(docJson.getString("name"));
            // Inside a document the key is "description", unlike the abstract's "desc".
            document.setDesc(docJson.optString("description", ""));
            document.setFile(docJson.getString("file"));
            document.setFormat(docJson.optString("format", ""));
            docs.add(document);
        }
        documents = GsonSingleton.getInstance().toJson(docs);
    }

    /**
     * Never null: empty text gives an empty list.
     */
    public ArrayList<Document> getDocumentsArrayList() {
        // A new list is decoded on each call, so changing the returned list does not change
        // documents; to keep a change, write it back with setDocuments.
        ArrayList<Document> data = GsonSingleton.getInstance().fromJson(documents, new TypeToken<ArrayList<Document>>(){}.getType());
        return data == null ? new ArrayList<Document>() : data;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getStand() { return stand; }
    public void setStand(String stand) { this.stand = stand; }

    public String getWeb() { return web; }
    public void setWeb(String web) { this.web = web; }

    public String getMail() { return mail; }
    public void setMail(String mail) { this.mail = mail; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getLinkedin() { return linkedin; }
    public void setLinkedin(String linkedin) { this.linkedin = linkedin; }

    public String getTwitter() { return twitter; }
    public void setTwitter(String twitter) { this.twitter = twitter; }

    public String getFacebook() { return facebook; }
    public void setFacebook(String facebook) { this.facebook = facebook; }

    public String getInstagram() { return instagram; }
    public void setInstagram(String instagram) { this.instagram = instagram; }

    public int getHidden() { return hidden; }
    public void setHidden(int hidden) { this.hidden = hidden; }

    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }

    public int getFavorite() { return favorite; }
    public void setFavorite(int favorite) { this.favorite = favorite; }

    /**
     * Returns the comma-separated id string in the form the constructor builds, or "" when there
     * is no category.
     */
    public String getCategories() { return categories; }
    public void setCategories(String categories) { this.categories = categories; }

    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public int getUser() { return user; }
    public void setUser(int user) { this.user = user; }

    public String getUser_name() { return user_name; }
    public void setUser_name(String user_name) { this.user_name = user_name; }

    public String getUser_lastname() { return user_lastname; }
    public void setUser_lastname(String user_lastname) { this.user_lastname = user_lastname; }

    public String getUser_position() { return user_position; }
    public void setUser_position(String user_position) { this.user_position = user_position; }

    public String getUser_company() { return user_company; }
    public void setUser_company(String user_company) { this.user_company = user_company; }

    public String getUser_mail() { return user_mail; }
    public void setUser_mail(String user_mail) { this.user_mail = user_mail; }

    public String getVideo() { return video; }
    public void setVideo(String video) { this.video = video; }

    public String getVideo_platform() { return video_platform; }
    public void setVideo_platform(String video_platform) { this.video_platform = video_platform; }

    public String getDocuments() { return documents; }
    /**
     * Expects the JSON text of a Document list, since getDocumentsArrayList decodes it that way.
     */
    public void setDocuments(String documents) { this.documents = documents; }

    public int getHtml_activated() { return html_activated; }
    public void setHtml_activated(int html_activated) { this.html_activated = html_activated; }

    public int getBanner_activated() { return banner_activated; }
    public void setBanner_activated(int banner_activated) { this.banner_activated = banner_activated; }

    public int getChat_activated() { return chat_activated; }
    public void setChat_activated(int chat_activated) { this.chat_activated = chat_activated; }

    public int getDocs_activated() { return docs_activated; }
    public void setDocs_activated(int docs_activated) { this.docs_activated = docs_activated; }

    public int getVideo_activated() { return video_activated; }
    public void setVideo_activated(int video_activated) { this.video_activated = video_activated; }

    public int getBanner_height() { return banner_height; }
    public void setBanner_height(int banner_height) { this.banner_height = banner_height; }

    public String getHtml() { return html; }
    public void setHtml(String html) { this.html = html; }

    public String getBanner() { return banner; }
    public void setBanner(String banner) { this.banner = banner; }

    public int getMeetings_activated() { return meetings_activated; }
    public void setMeetings_activated(int meetings_activated) { this.meetings_activated = meetings_activated; }

    /** Never null; id 0 means the author is not in the local attendee table. */
    public Attendee getAttendee() { return attendee; }
    public void setAttendee(Attendee attendee) { this.attendee = attendee; }
}
