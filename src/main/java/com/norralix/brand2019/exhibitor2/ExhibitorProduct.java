/*
 * Holds one product row of the local product table as plain fields, and several column names are
 * listed alongside for ProductDAOImplem to use. Documents, images and the full category list are
 * stored as JSON array text, which is how they are saved to SQLite. Typed ArrayList getters parse
 * that text with the shared GsonSingleton instance, and the matching setters write it back with a
 * fresh Gson. Favorite status is worked out from a comma-separated preferences string by
 * getFavorite; the stored my_favorite column does not affect it.
 */
package com.norralix.brand2019.exhibitor2;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExhibitorProduct implements Serializable {
    public static final String TABLE_NAME = "product";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_VIDEO = "video";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_CATEGORIES = "categories";
    public static final String COLUMN_MY_FAVORITE= "my_favorite";
    public static final String COLUMN_NAME = "name";
    /**
     * The description is stored under this column name, not under "description"; parseExhibitor
     * and insert map it to the description field.
     */
    public static final String COLUMN_DESC = "desc_PRODUCT";
    public static final String COLUMN_DOCUMENTS = "documents";
    public static final String COLUMN_IMAGES = "images";
    public static final String COLUMN_ALL_CATEGORIES = "all_categories";

    private int id_product;
    private String video;
    private String location;
    private String categories;
    /**
     * Stored and loaded with the row, but getFavorite never reads it.
     */
    private int my_favorite;
    private String name;
    private String description;
    /**
     * JSON array text of Document objects; read it through getDocumentsArrayList.
     */
    private String documents;
    private String images;
    private String all_categories;

    /**
     * Every String starts empty, not null. Values loaded from the database can still be null,
     * because Cursor.getString returns null for SQL NULL.
     */
    public ExhibitorProduct(){
        id_product = 0;
        video = "";
        location = "";
        categories = "";
        my_favorite = 0;
        name = "";
        description = "";
        documents = "";
        images = "";
        all_categories = "";
    }

    /**
     * Returns 1 only if the exact id text appears between commas in the favorites string. For
     * example, with favorites "12,40,7" and id 40, the split gives "12", "40" and "7", and "40"
     * matches. A padded entry such as " 40" would not match.
     */
    public int getFavorite(Context context) {
        int favorite = 0;
        List<String> productos = Arrays.asList(PreferencesFavs.getFavProducts(context).split(","));
        if(productos.contains(String.valueOf(id_product)))
            favorite = 1;

        return favorite;
    }

    public int getId_product() {
        return id_product;
    }

    public void setId_product(int id_product) {
        this.id_product = id_product;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public int getMy_favorite() {
        return my_favorite;
    }

    public void setMy_favorite(int my_favorite) {
        this.my_favorite = my_favorite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDocuments() {
        return documents;
    }

    public ArrayList<Document> getDocumentsArrayList() {
        // Gson returns null for a null or empty string, so the check below turns an unset field
        // into an empty list. Malformed JSON still throws.
        ArrayList<Document> data = GsonSingleton.getInstance().fromJson(getDocuments(), new TypeToken<ArrayList<Document>>(){}.getType());
        if(data == null)
            data = new ArrayList<Document>();

        return data;
    }

    public void setDocuments(String documents) {
        this.documents = documents;
    }

    /**
     * A null list is serialized as the text "null", which getDocumentsArrayList later reads back
     * as an empty list.
     */
    public void setDocumentsArryList(ArrayList<Document> array){
        Gson gson = new Gson();
        String jsonDocuments = gson.toJson(array);
        this.documents = jsonDocuments;
    }

    public String getImages() {
        return images;
    }

    public ArrayList<ExhibitorProductImage> getImagesArrayList() {
        // Parsed again on every call, and the adapter calls this on every bind.
        ArrayList<ExhibitorProductImage> data = GsonSingleton.getInstance().fromJson(getImages(), new TypeToken<ArrayList<ExhibitorProductImage>>(){}.getType());
        if(data == null)
            data = new ArrayList<ExhibitorProductImage>();

        return data;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setImagesArryList(ArrayList<ExhibitorProductImage> array){
        Gson gson = new Gson();
        String jsonDocuments = gson.toJson(array);
        this.images = jsonDocuments;
    }

    public String getAll_categories() {
        return all_categories;
    }

    public ArrayList<ExhibitorProductCat> getAllCategoriesArrayList() {
        ArrayList<ExhibitorProductCat> data = GsonSingleton.getInstance().fromJson(getAll_categories(), new TypeToken<ArrayList<ExhibitorProductCat>>(){}.getType());
        if(data == null)
            data = new ArrayList<ExhibitorProductCat>();

        return data;
    }

    public void setAll_categories(String all_categories) {
        this.all_categories = all_categories;
    }

    public void setAllCategoriesArrayList(ArrayList<ExhibitorProductCat> array){
        Gson gson = new Gson();
        String json = gson.toJson(array);
        this.all_categories = json;
    }
}
