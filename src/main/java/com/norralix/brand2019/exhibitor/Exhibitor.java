/*
 * Turns one exhibitor object of the server's exhibitor list into a flat record whose fields are
 * all ints and strings. Id arrays are joined into comma lists, documents are parsed and written
 * back as Gson JSON, members keep the server's own array text, and products are both stored
 * through the product DAO and kept here as Gson JSON. The list getters decode that text again on
 * each call and give an empty list when it decodes to nothing. Favourite status is read from the
 * favourites preference, not from a field.
 */
package com.norralix.brand2019.exhibitor;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.exhibitor2.ExhibitorMember;
import com.norralix.brand2019.exhibitor2.ExhibitorProduct;
import com.norralix.brand2019.exhibitor2.ProductDAOImplem;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.singleton.GsonSingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An exhibitor, stored in the exhibitor table. Id lists (categories, sessions) are kept as "3,7";
 * products, documents and members as JSON text, turned into lists when asked for.
 */
public class Exhibitor implements Serializable {
    private int id = 0;
    private String name = "";
    private String stand = "";
    private String web = "";
    private String mail = "";
    private String phone = "";
    private String linkedin = "";
    private String twitter = "";
    private String facebook = "";
    private String instagram = "";
    private int hidden = 0;
    /**
     * Empty text when the server sends an empty categories array.
     */
    private String categories = "";
    private String logo = "";
    /**
     * Taken from the item's position in the server array, not from any key of the item.
     */
    private int sort = 0;
    private String description = "";
    /**
     * Set only through setFavorite; the constructor leaves it 0 and getFavorite(Context) does not
     * read it.
     */
    private int favorite = 0;
    private int user = 0;
    /**
     * Gson JSON of the ExhibitorProduct list built in the constructor, so its keys are that
     * class's field names rather than the server's.
     */
    private String products = "";
    private String video = "";
    private String video_platform = "";
    /**
     * Gson JSON of Document objects, so its keys are Document's field names rather than the
     * server's description and so on.
     */
    private String documents = "";
    private int html_activated = 0;
    private int banner_activated = 0;
    private int chat_activated = 0;
    private int docs_activated = 0;
    private int video_activated = 0;
    private int banner_height = 0;
    private String html = "";
    private String banner = "";
    private int meetings_activated = 0;
    private int enable_privacy_policy = 0;
    private String privacy_policy = "";
    /**
     * The server's members array as its own JSON text; getMembersArrayList relies on its keys
     * matching ExhibitorMember's field names.
     */
    private String members = "";
    private String sessions = "";

    public Exhibitor() {
    }

    /**
     * Builds one exhibitor from an item of exhibitor_get_all; index is its position, kept as the
     * sort. Its products are stored in the product table; they take the event's product categories
     * from the root's optional "product_categories".
     */
    public Exhibitor(JSONObject root, JSONObject item, int index, ProductDAOImplem productDAOImplem, EventDatabase db) throws JSONException {
        // Each get call throws JSONException when the key is absent or cannot be converted, so
        // every key read here is required and one missing key aborts the whole exhibitor.
        id = item.getInt("id");
        name = item.getString("name");
        stand = item.getString("stand");
        web = item.getString("web");
        mail = item.getString("mail");
        phone = item.getString("phone");
        linkedin = item.getString("linkedin");
        twitter = item.getString("twitter");
        facebook = item.getString("facebook");
        instagram = item.getString("instagram");
        hidden = item.getInt("hidden");
        categories = joinIds(item.getJSONArray("categories"));
        logo = item.getString("logo");
        // Kept 0-based, unlike CatExhibitor's 1-based order: the third item of the array gets sort
        // 2.
        sort = index;
        description = item.getString("description");
        user = item.getInt("user");
        video = item.getString("video");
        video_platform = item.getString("video_platform");
        html_activated = item.getInt("html_activated");
        banner_activated = item.getInt("banner_activated");
        chat_activated = item.getInt("chat_activated");
        docs_activated = item.getInt("docs_activated");
        video_activated = item.getInt("video_activated");
        banner_height = item.getInt("banner_height");
        html = item.getString("html");
        banner = item.getString("banner");
        meetings_activated = item.getInt("meetings_activated");
        enable_privacy_policy = item.getInt("enable_privacy_policy");
        privacy_policy = item.getString("privacy_policy");
        members = item.getJSONArray("members").toString();
        sessions = joinIds(item.getJSONArray("sessions"));
        // Documents are parsed into Document objects numbered 1, 2, … and then rewritten with
        // Gson, so the stored text no longer has the server's keys.
        documents = GsonSingleton.getInstance().toJson(parseDocuments(item.getJSONArray("documents")));

        // optJSONArray gives null when the root has no such key or it is not an array; the "[]"
        // fallback keeps every product's all_categories decodable. The same text is given to each
        // product of this exhibitor.
        JSONArray productCats = root.optJSONArray("product_categories");
        String allCategories = productCats != null ? productCats.toString() : "[]";
        ArrayList<ExhibitorProduct> productList = new ArrayList<>();
        JSONArray productsArray = item.getJSONArray("products");
        // Products are inserted one by one as they are parsed: if a later product throws
        // JSONException, those before it stay inserted even though this constructor fails.
        for (int i = 0; i < productsArray.length(); i++) {
            JSONObject p = productsArray.getJSONObject(i);
            ExhibitorProduct product = new ExhibitorProduct();
            product.setId_product(p.getInt("id"));
            product.setName(p.getString("name"));
            product.setDescription(p.getString("description"));
            product.setLocation(p.getString("location"));
            product.setVideo(p.getString("video"));
            product.setCategories(joinIds(p.getJSONArray("categories")));
            // Images keep the server array's own JSON text.
            product.setImages(p.getJSONArray("images").toString());
            product.setDocumentsArryList(parseDocuments(p.getJSONArray("documents")));
            product.setAll_categories(allCategories);
            productList.add(product);
            productDAOImplem.insert(product, db);
        }
        // Written after the loop, so it holds the same products, in server order, that were
        // inserted.
        products = GsonSingleton.getInstance().toJson(productList);
    }

    /** [3, 7] becomes "3,7". */
    private static String joinIds(JSONArray array) throws JSONException {
        // Each element goes through getInt, so a non-numeric element throws; an empty array yields
        // empty text rather than any id.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            ids.add(String.valueOf(array.getInt(i)));
        return TextUtils.join(",", ids);
    }

    /** Documents use the keys of meetmap_get_documents: id, name, description, file, format. */
    private static ArrayList<Document> parseDocuments(JSONArray array) throws JSONException {
        // order counts from 1 by array position: the first document gets 1, the second 2. Any
        // missing key throws and no list is returned.
        ArrayList<Document> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject d = array.getJSONObject(i);
            Document doc = new Document();
            doc.setId(d.getInt("id"));
            doc.setName(d.getString("name"));
            doc.setDesc(d.getString("description"));
            doc.setFile(d.getString("file"));
            doc.setFormat(d.getString("format"));
            doc.setOrder(i + 1);
            list.add(doc);
        }
        return list;
    }

    /** 1 when the id is in the favourite exhibitors preference, else 0. */
    public int getFavorite(Context context) {
        // Matching is on whole comma-separated items: with the preference "3,12", id 12 gives 1
        // but id 1 gives 0, since "1" is compared with "3" and "12" whole, not searched for inside
        // them.
        List<String> favs = Arrays.asList(PreferencesFavs.getFavExhibitors(context).split(","));
        return favs.contains(String.valueOf(id)) ? 1 : 0;
    }

    /**
     * Stores into the favorite field only; getFavorite(Context) still answers from the preference.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public ArrayList<ExhibitorProduct> getProductsArrayList() {
        // Gson returns null for empty text, which the default "" is, so an exhibitor never filled
        // yields an empty list. Each call decodes a new list; changing it leaves the stored
        // products text untouched.
        ArrayList<ExhibitorProduct> data = GsonSingleton.getInstance().fromJson(products, new TypeToken<ArrayList<ExhibitorProduct>>(){}.getType());
        return data != null ? data : new ArrayList<ExhibitorProduct>();
    }

    public ArrayList<Document> getDocumentsArrayList() {
        // Same decoding as products, over the Document JSON written in the constructor.
        ArrayList<Document> data = GsonSingleton.getInstance().fromJson(documents, new TypeToken<ArrayList<Document>>(){}.getType());
        return data != null ? data : new ArrayList<Document>();
    }

    public List<ExhibitorMember> getMembersArrayList() {
        // The members text is the server's array; text that is not valid JSON makes Gson throw
        // rather than yield an empty list.
        List<ExhibitorMember> data = GsonSingleton.getInstance().fromJson(members, new TypeToken<ArrayList<ExhibitorMember>>(){}.getType());
        return data != null ? data : new ArrayList<ExhibitorMember>();
    }

    /**
     * Plain accessors; the setters for products, documents and members store the given text
     * unchecked, and the list getters decode whatever was stored.
     */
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
    public String getCategories() { return categories; }
    public void setCategories(String categories) { this.categories = categories; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getUser() { return user; }
    public void setUser(int user) { this.user = user; }
    public String getProducts() { return products; }
    public void setProducts(String products) { this.products = products; }
    public String getVideo() { return video; }
    public void setVideo(String video) { this.video = video; }
    public String getVideo_platform() { return video_platform; }
    public void setVideo_platform(String video_platform) { this.video_platform = video_platform; }
    public String getDocuments() { return documents; }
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
    public int getEnable_privacy_policy() { return enable_privacy_policy; }
    public void setEnable_privacy_policy(int enable_privacy_policy) { this.enable_privacy_policy = enable_privacy_policy; }
    public String getPrivacy_policy() { return privacy_policy; }
    public void setPrivacy_policy(String privacy_policy) { this.privacy_policy = privacy_policy; }
    public String getMembers() { return members; }
    public void setMembers(String members) { this.members = members; }
    public String getSessions() { return sessions; }
    public void setSessions(String sessions) { this.sessions = sessions; }
}
