/*
 * Shows one exhibitor product passed in the intent together with its exhibitor: image, location,
 * description, matching category tags, an embedded video, documents and the exhibitor's other
 * products, hiding each section that has nothing to show. onCreate finds the views first and then
 * runs the load methods, which read the product and exhibitor fields. The favorite menu item posts
 * a set request of type product through the shared Volley queue; on a success code the reply
 * updates the star and the stored product favorites, and onResume rereads the favorite state once
 * both product and menu exist. Tapping another product opens a new instance of this activity with
 * the same exhibitor.
 */
package com.norralix.brand2019.exhibitor2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.InteractionAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.exhibitor.Exhibitor;
import com.norralix.brand2019.exhibitor.ExhibitorDocumentsAdapter;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailExhibitorProductActivity extends AppCompatActivity {

    /**
     * Null until onCreateOptionsMenu runs; toggleContactFav and parseChangeFav dereference it.
     */
    private Menu menu;
    /**
     * Read from the intent's exhibitor extra; it supplies the title, the document interaction and
     * the list of other products.
     */
    private Exhibitor exhibitor;
    /**
     * Read from the intent's product extra and never replaced, so every favorite request and icon
     * refers to it.
     */
    private ExhibitorProduct product;

    private TextView name;
    private ImageView imageView;
    private TextView location;
    private TextView desc;
    private RecyclerView recyclerViewCats;

    private CardView video_layout;
    private WebView video;

    private ConstraintLayout documents_layout;
    private RecyclerView recyclerViewDocs;
    private TextView titleDocs;

    private LinearLayout products_container;
    private RecyclerView products_recyclerView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_favorite_exhibitor:
                // A stored value of 1 sends 0 to remove the favorite, and any other value sends 1
                // to add it; the icon changes only once the reply is parsed.
                if (product.getFavorite(getApplicationContext())==1) {
                    changeFav(0);
                } else {
                    changeFav(1);
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu frame) {
        getMenuInflater().inflate(R.menu.menu_exhibitors, frame);
        menu = frame;
        menu.findItem(R.id.item_contact_exhibitor).setVisible(false);
        toggleContactFav();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run before the options menu exists, so the refresh waits until both the
        // product and the menu are set.
        if (product!=null && menu!=null)
            toggleContactFav();
    }

    public void toggleContactFav() {
        // Only 0 gives the empty star; any other value shows the filled one.
        if (product.getFavorite(getApplicationContext())==0) {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        } else {
            menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_exhibitor_product);

        product = (ExhibitorProduct) getIntent().getSerializableExtra("product");
        exhibitor = (Exhibitor) getIntent().getSerializableExtra("exhibitor");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The bar shows the exhibitor's name, and the product name goes in the body.
            getSupportActionBar().setTitle(exhibitor.getName());
        }

        imageView = findViewById(R.id.detail_product_image);
        location = findViewById(R.id.detail_product_location);
        desc = findViewById(R.id.detail_product_desc);
        name = findViewById(R.id.detail_product_name);
        recyclerViewCats = findViewById(R.id.detail_product_tags);

        video_layout = findViewById(R.id.item_exhibitor_video_layout);
        video = findViewById(R.id.item_exhibitor_video);

        recyclerViewDocs = findViewById(R.id.item_exhibitor_recycler_docs);
        titleDocs = findViewById(R.id.item_exhibitor_docs_title);
        documents_layout = findViewById(R.id.item_exhibitor_documents_layout);

        products_container = findViewById(R.id.item_exhibitor_products_layout);
        products_recyclerView = findViewById(R.id.item_exhibitor_recycler_products);


        // The loaders run after every findViewById, because each of them writes to these views.
        loadInfo();
        loadCategories();
        loadVideo();
        loadDocuments();
        loadMoreProducts();
    }

    void loadInfo() {
        name.setText(product.getName());

        ArrayList<ExhibitorProductImage> imagesArrayList = product.getImagesArrayList();
        String urlImage = "";
        // Only the first image is shown; with no images the URL stays empty and the image view is
        // hidden.
        if (imagesArrayList.size()>=1)
            urlImage  = imagesArrayList.get(0).getUrl();

        if (!urlImage.equals(""))
            Picasso.get().load(urlImage).into(imageView);
        else
            imageView.setVisibility(View.GONE);

        // An empty location or description hides its view instead of leaving a blank line.
        if (product.getLocation().equals(""))
            location.setVisibility(View.GONE);
        else
            location.setText(product.getLocation());

        if (product.getDescription().equals(""))
            desc.setVisibility(View.GONE);
        else
            desc.setText(product.getDescription());


    }

    void loadCategories() {
        // Lays the tags out in rows that start from the left.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getApplicationContext());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        ArrayList<ExhibitorProductCat> myCats = new ArrayList<ExhibitorProductCat>();
        // The adapter keeps the list it is given, which is filled below and then announced with
        // notifyDataSetChanged.
        TagsExhibitorProductAdapter adapterCategories  = new TagsExhibitorProductAdapter(myCats, getApplicationContext());

        recyclerViewCats.setAdapter(adapterCategories);
        recyclerViewCats.setLayoutManager(layoutManager);

        // The product lists its category ids as a comma-separated string; for "3,7", only
        // categories whose id text is exactly "3" or "7" are kept, in the order of
        // getAllCategoriesArrayList.
        List<String> productCats = Arrays.asList(product.getCategories().split(","));

        for (ExhibitorProductCat cat : product.getAllCategoriesArrayList()) {
            if (productCats.contains(String.valueOf(cat.getId())))
                myCats.add(cat);
        }
        adapterCategories.notifyDataSetChanged();
        // Hides the tag row when no category matched, including when the string is empty.
        if (myCats.isEmpty())
            recyclerViewCats.setVisibility(View.GONE);



    }

    void loadVideo() {
        // ChromeClient lets the embedded player go fullscreen over the whole window.
        video.setWebChromeClient(new ChromeClient());
        WebSettings webSettings = video.getSettings();
        // The embedded player page runs inside this WebView with scripts, DOM storage and image
        // loading turned on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);

        if (!product.getVideo().equals("")) {
            video_layout.setVisibility(View.VISIBLE);
            // The video URL is HTML-escaped before it goes into the src attribute, so quotes or
            // ampersands in it cannot end the attribute early.
            String frameVideo = "<iframe style=\"margin:0;" +
                    "width:100%" + "\" " +
                    "width=" + 100 + "% " +
                    "height=" + 100 + "% " +
                    "src=\"" + TextUtils.htmlEncode(product.getVideo()) + "\" " +
                    "frameborder=\"0\" " +
                    "allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" " +
                    "allowfullscreen>" +
                    "</iframe>";
            // A null base URL loads the built iframe markup as a standalone page.
            video.loadDataWithBaseURL(null ,frameVideo, "text/html", "utf-8",null);
        } else
            video_layout.setVisibility(View.GONE);
    }

    void loadDocuments() {

        ArrayList<Document> documentsArrayList = product.getDocumentsArrayList();

        if (documentsArrayList.size()>0) {
            documents_layout.setVisibility(View.VISIBLE);
            // Tints the documents title with the event color.
            titleDocs.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
            ExhibitorDocumentsAdapter adapter = new ExhibitorDocumentsAdapter(getApplicationContext(), documentsArrayList, new ExhibitorDocumentsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Document doc) {
                    InteractionAPI interactionAPI = new InteractionAPI(getApplicationContext());
                    // The document interaction is recorded before the open attempt, so it is
                    // recorded even when no viewer starts.
                    interactionAPI.exhibitorDocument(exhibitor,doc);
                    // An exception from parsing or opening the file link is shown to the user,
                    // and the click is counted only once a viewer has been started.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(doc.getFile()));
                        startActivity(browserIntent);
                        AccesPageAPI api = new AccesPageAPI(getApplicationContext(),doc.getId());
                        api.addClickDoc();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Unable to open this document", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            recyclerViewDocs.setAdapter(adapter);
            recyclerViewDocs.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        } else
            documents_layout.setVisibility(View.GONE);
    }

    void loadMoreProducts() {

        ArrayList<ExhibitorProduct> my_products = new ArrayList<ExhibitorProduct>();
        // Keeps every product of the exhibitor except the one on screen, matched by product id.
        for (ExhibitorProduct p : exhibitor.getProductsArrayList()) {
            if (p.getId_product() != product.getId_product())
                my_products.add(p);
        }

        if (!my_products.isEmpty()) {
            ExhibitorProductsAdapter adapter = new ExhibitorProductsAdapter(getApplicationContext(), my_products, new ExhibitorProductsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ExhibitorProduct myproduct) {
                    // Each tap stacks a new product screen, so going back returns to this one.
                    Intent intent = new Intent(getApplicationContext(),DetailExhibitorProductActivity.class);
                    intent.putExtra("product",myproduct);
                    intent.putExtra("exhibitor",exhibitor);
                    startActivity(intent);
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL,false);
            products_recyclerView.setLayoutManager(layoutManager);
            products_recyclerView.setAdapter(adapter);

        } else {
            // Hides the whole section when the exhibitor has no other product.
            products_container.setVisibility(View.GONE);
        }

    }

    public void changeFav(final int fav) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/favorites.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseChangeFav(response, fav);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","set");
                params.put("os","android");
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("type","product");
                params.put("set",String.valueOf(fav));
                // The product is read when Volley builds the request body; it is the one set in
                // onCreate.
                params.put("content",String.valueOf(product.getId_product()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Expects error.code and error.message in the reply; on code 0 it sets the star and adds or
     * removes the stored product favorite according to fav, and on any other code it only shows
     * the server message.
     */
    public void parseChangeFav(String response, final int fav) throws JSONException, IOException {

        JSONObject parent = new JSONObject(response);

        int code = parent.getJSONObject("error").getInt("code");
        String message = parent.getJSONObject("error").getString("message");

        if (code == 0) {
            if (fav==0) {
                menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                PreferencesFavs.deleteFavoriteProducts(getApplicationContext(), product.getId_product());
            } else {
                menu.findItem(R.id.item_favorite_exhibitor).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                PreferencesFavs.addFavoriteProduct(getApplicationContext(), product.getId_product());
            }
        } else {
            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Handles fullscreen video by putting the player's view over the window's decor view and
     * putting the earlier screen state back when it closes.
     */
    private class ChromeClient extends WebChromeClient {

        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        public Bitmap getDefaultVideoPoster() {
            // Returns a poster only while a fullscreen view is shown, decoded from a fixed
            // resource id.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getResources(), 2130837573);
        }

        public void onHideCustomView() {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            // A second show request while a view is already up closes the current one instead of
            // stacking another.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // Saves the current UI visibility and orientation so onHideCustomView can restore
            // them.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            // Applies a fixed set of system UI visibility flags while the video is fullscreen.
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

}
