/*
 * Shows the photos of one gallery, chosen by the idGallery and name extras, in a RecyclerView that
 * switches between a feed list and a square grid. onCreate reads the gallery row from SQLite and
 * runs LoadPhotos, which fills the list from the photos cached on that row. A swipe refresh calls
 * getPhotos, which posts to the events API and hands the reply to parseJSONgetPhotos, or falls
 * back to LoadPhotos when the request fails. Both adapters share the static photoArrayList, which
 * this class changes only in place, so every change is followed by notifyDataSetChanged on
 * whichever adapters exist. Photos added in AddPhotoActivity come back through onActivityResult
 * and go to the top of the list.
 */
package com.norralix.brand2019.gallery;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.brand2019.AddPhotoActivity;
import com.norralix.brand2019.MapRankingPhotos;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends AppCompatActivity {

    private String REGISTER_URL = "https://events-api.example/api/index.php";

    /**
     * Public and static, so the list outlives this instance and other classes can reach it;
     * onCreate replaces it before either adapter is built, and after that this class only clears
     * it, adds to it or refills it, so both adapters keep seeing the same object.
     */
    public static ArrayList<Photo> photoArrayList;
    /**
     * Request code for AddPhotoActivity; onActivityResult acts only on results that carry this
     * code.
     */
    private int INTENT_ID_ADD_PHOTO = 10;

    /**
     * Position in photoArrayList of the last tapped photo, sent to DetailPhotoActivity.
     */
    private int indexPhoto;
    private int idGallery;
    private String name;
    private Gallery gallery;

    private EventDatabase eventDatabase;
    private GalleryDAOImplem galleryDAOImplem;
    private DAOFactory daoFactory;

    /**
     * True while the feed adapter is shown; the swap menu item flips it and changes the adapter
     * and layout manager to match.
     */
    private boolean feedMode = true;
    private Menu menu;

    private PhotosGalleryAdapter photosAdapter;
    private PhotosGalleryAdapterCuadrado photosCuadradoAdapter;
    private RecyclerView recyclerPhoto;
    private RecyclerView.LayoutManager lManager;

    private SpinKitView spinKitView;
    /**
     * Static placeholder for an empty gallery; it is hidden at start and set again after each
     * load.
     */
    public static LinearLayout noPhotoGallery;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        galleryDAOImplem = daoFactory.createGalleryDAOImplem();

        Bundle extras = getIntent().getExtras();
        // getExtras() is null when the activity is started without extras, so callers must always
        // pass idGallery and name.
        idGallery = extras.getInt("idGallery");
        name = extras.getString("name");

        // Read once here; LoadPhotos and parseJSONgetPhotos both use this object as the photo
        // cache.
        gallery = galleryDAOImplem.selectGallery(eventDatabase, idGallery);

        setTitle(name);

        photoArrayList = new ArrayList<>();

        recyclerPhoto = findViewById(R.id.listPhotos);
        lManager = new LinearLayoutManager(getApplicationContext());
        recyclerPhoto.setLayoutManager(lManager);

        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_gallery_photos);
        noPhotoGallery = (LinearLayout) findViewById(R.id.no_photos_gallery);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshPhotos);

        noPhotoGallery.setVisibility(View.GONE);

        // Pull-to-refresh is the only way this class reaches the network; the first load comes
        // from the cache.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPhotos();
            }
        });

        photosAdapter = new PhotosGalleryAdapter(getApplicationContext(), photoArrayList, new PhotosGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Photo item) {
                int id = item.getId();

                // Finds the index by id, not by adapter position; if several entries share the id
                // the last one wins, and if none matches indexPhoto keeps its old value. For ids
                // [7, 3, 9], a tap on 3 gives index 1.
                for (int i = 0; i < photoArrayList.size(); i++) {
                    if (photoArrayList.get(i).getId() == id) {
                        indexPhoto = i;
                    }
                }

                Intent i = new Intent(getApplicationContext(), DetailPhotoActivity.class);
                Bundle b = new Bundle();
                // The whole list goes as a Serializable extra together with the index, so the
                // detail screen can page through the same photos.
                i.putExtra("listaAttendees", photoArrayList);
                i.putExtra("indexAttendee", indexPhoto);
                i.putExtra("nameGallery", name);
                i.putExtra("gallery", idGallery);
                i.putExtras(b);
                startActivity(i);
            }
        });

        recyclerPhoto.setAdapter(photosAdapter);

        // Tablets get a two-column grid for the feed and phones a single column; this replaces the
        // manager set above.
        if (PreferencesApp.isTablet(getApplicationContext())) {
            lManager = new GridLayoutManager(this, 2);
        } else {
            lManager = new LinearLayoutManager(getApplicationContext());
        }
        recyclerPhoto.setLayoutManager(lManager);

        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));

        // Shows the cached photos at once; the spinner is hidden in onPostExecute.
        new LoadPhotos().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home returns true straight away; the other items fall through to super, and its result
        // is returned.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.icon_add_photo) {
            Intent i = new Intent(this, AddPhotoActivity.class);
            i.putExtra("idGallery", idGallery);
            startActivityForResult(i, INTENT_ID_ADD_PHOTO);
        } else if (id == R.id.icon_swap_view) {
            // Each toggle builds a new adapter over the same list. The adapter not in use keeps
            // its old reference, which is why both get notified elsewhere.
            if (feedMode) {
                feedMode = false;
                photosCuadradoAdapter = new PhotosGalleryAdapterCuadrado(getApplicationContext(), photoArrayList, new PhotosGalleryAdapterCuadrado.OnItemClickListener() {
                    @Override
                    public void onItemClick(Photo item) {
                        int id = item.getId();

                        for (int i = 0; i < photoArrayList.size(); i++) {
                            if (photoArrayList.get(i).getId() == id) {
                                indexPhoto = i;
                            }
                        }

                        Intent i = new Intent(getApplicationContext(), DetailPhotoActivity.class);
                        Bundle b = new Bundle();
                        i.putExtra("listaAttendees", photoArrayList);
                        i.putExtra("indexAttendee", indexPhoto);
                        i.putExtra("nameGallery", name);
                        i.putExtra("gallery", idGallery);
                        i.putExtras(b);
                        startActivity(i);
                    }
                });

                recyclerPhoto.setAdapter(photosCuadradoAdapter);

                if (PreferencesApp.isTablet(getApplicationContext())) {
                    // The square grid uses five columns on tablets and three on phones.
                    lManager = new GridLayoutManager(this, 5);
                } else {
                    lManager = new GridLayoutManager(this, 3);
                }
                recyclerPhoto.setLayoutManager(lManager);
            } else {
                feedMode = true;
                photosAdapter = new PhotosGalleryAdapter(getApplicationContext(), photoArrayList, new PhotosGalleryAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Photo item) {
                        int id = item.getId();

                        for (int i = 0; i < photoArrayList.size(); i++) {
                            if (photoArrayList.get(i).getId() == id) {
                                indexPhoto = i;
                            }
                        }

                        Intent i = new Intent(getApplicationContext(), DetailPhotoActivity.class);
                        Bundle b = new Bundle();
                        i.putExtra("listaAttendees", photoArrayList);
                        i.putExtra("indexAttendee", indexPhoto);
                        i.putExtra("nameGallery", name);
                        i.putExtra("gallery", idGallery);
                        i.putExtras(b);
                        startActivity(i);
                    }
                });

                recyclerPhoto.setAdapter(photosAdapter);

                if (PreferencesApp.isTablet(getApplicationContext())) {
                    lManager = new GridLayoutManager(this, 2);
                } else {
                    lManager = new LinearLayoutManager(getApplicationContext());
                }
                recyclerPhoto.setLayoutManager(lManager);
            }
        } else if (id == R.id.icon_ranking_gallery) {
            // Ranking opens only when there are photos; with an empty list a short toast is shown
            // instead.
            if(photoArrayList.size()==0)
            {
                Toast.makeText(getApplicationContext(), "No hay fotos subidas", Toast.LENGTH_SHORT).show();
            }
            else{
                Intent i = new Intent(this, MapRankingPhotos.class);
                i.putExtra("nameGallery", name);
                // onActivityResult does not handle request code 1, so the result of this screen is
                // ignored.
                startActivityForResult(i, 1);
            }

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        this.menu = menu;
        // For the event whose stored id is 5187 the menu offers ranking and no upload; every other
        // event gets upload and no ranking.
        if(PreferencesNorralix.getIdEvent(getApplicationContext())==5187) {
            menu.findItem(R.id.icon_ranking_gallery).setVisible(true);
            menu.findItem(R.id.icon_add_photo).setVisible(false);
        }else{
            menu.findItem(R.id.icon_ranking_gallery).setVisible(false);
            menu.findItem(R.id.icon_add_photo).setVisible(true);
        }
        return true;
    }


    /**
     * Posts form parameters that ask for this gallery's photos: the gallery id, the stored token
     * and event id, the platform and the device language.
     */
    private void getPhotos() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                REGISTER_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not valid JSON, or lacks a key, throws here; the
                            // catch then stops the refresh indicator and redraws from whatever the
                            // list holds.
                            parseJSONgetPhotos(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            refreshLayout.setRefreshing(false);
                            if(photosAdapter!=null)
                                photosAdapter.notifyDataSetChanged();
                            if(photosCuadradoAdapter!=null)
                                photosCuadradoAdapter.notifyDataSetChanged();
                        }
                        spinKitView.setVisibility(View.GONE);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        spinKitView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // When the request fails, the list is rebuilt from the cached gallery row
                        // instead of being left as it is.
                        new LoadPhotos().execute();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("action", "gallery_get_photos");
                params.put("gallery", String.valueOf(idGallery));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                // A language code such as "en", taken from the default locale when the request is
                // sent.
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * error, error_name and total are read first, so a reply missing any of them throws before the
     * list is touched.
     */
    private void parseJSONgetPhotos(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String errorName = jsonResponse.getString("error_name");
        int total = jsonResponse.getInt("total");

        // Only a success with at least one photo replaces the list. An error or an empty result
        // keeps the current photos, and the placeholder below then reflects whatever remains.
        if (error == 0 && total > 0) {
            Gson gson = new Gson();
            JSONArray jsonArray = jsonResponse.getJSONArray("results");
            photoArrayList.clear();

            // Loops total times rather than over the array length, so results must hold at least
            // total entries; otherwise getJSONObject throws into onResponse's catch.
            for (int i = 0; i < total; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                Photo photo = new Photo();

                int id = obj.getInt("id");
                int user = obj.getInt("user");
                String image = obj.getString("image");
                String thumb = obj.getString("thumb");
                String description = obj.getString("description");
                int likes = obj.getInt("likes");
                int hasLike = obj.getInt("my_like");

                photo.setId(id);
                photo.setUser(user);
                photo.setImage(image);
                photo.setDesc(description);
                photo.setThumb(thumb);
                photo.setLikes(likes);
                photo.setMy_like(hasLike);
                photo.setGallery(idGallery);
                // Order is the 1-based position in the reply, so the third result gets order 3.
                photo.setOrder(i + 1);


                photoArrayList.add(photo);
            }
            // Updates the JSON cache on the in-memory gallery object, which LoadPhotos later reads
            // through getPhotosArraylist.
            gallery.setPhotos(gson.toJson(photoArrayList));
            if(photosAdapter!=null)
                photosAdapter.notifyDataSetChanged();
            if(photosCuadradoAdapter!=null)
                photosCuadradoAdapter.notifyDataSetChanged();
        }
        // Reached on a success reply and on an error reply alike, so the refresh indicator stops
        // whenever the JSON parses.
        refreshLayout.setRefreshing(false);
        if (photoArrayList.size() > 0) {
            noPhotoGallery.setVisibility(View.GONE);
        } else {
            noPhotoGallery.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == INTENT_ID_ADD_PHOTO) {
                // Expects the new Photo as the serializable extra "photo", and data must not be
                // null; it goes first so the newest upload shows at the top.
                Photo photo = (Photo) data.getSerializableExtra("photo");
                photoArrayList.add(0, photo);
                // Keeps the cached JSON in step, so a later LoadPhotos still includes the new
                // photo.
                gallery.setPhotos(new Gson().toJson(photoArrayList));
                if(photosAdapter!=null)
                    photosAdapter.notifyDataSetChanged();
                if(photosCuadradoAdapter!=null)
                    photosCuadradoAdapter.notifyDataSetChanged();
                noPhotoGallery.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws when the user comes back from another screen, since the public static list may
        // have changed while this one was in the background.
        if(photosAdapter!=null)
            photosAdapter.notifyDataSetChanged();
        if(photosCuadradoAdapter!=null)
            photosCuadradoAdapter.notifyDataSetChanged();
    }

    // Fills the list from the photos cached in the local gallery record.
    private class LoadPhotos extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // The list is refilled in onPostExecute, on the UI thread, right before the adapters
            // are notified.

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared and refilled in place, so the adapters, which hold this same list, see the
            // cached photos.
            photoArrayList.clear();
            photoArrayList.addAll(gallery.getPhotosArraylist());
            spinKitView.setVisibility(View.GONE);
            if (photoArrayList.size() > 0) {
                noPhotoGallery.setVisibility(View.GONE);
            } else {
                noPhotoGallery.setVisibility(View.VISIBLE);
            }
            if(photosAdapter!=null)
                photosAdapter.notifyDataSetChanged();
            if(photosCuadradoAdapter!=null)
                photosCuadradoAdapter.notifyDataSetChanged();
        }

    }

}
