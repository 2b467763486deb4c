/*
 * Lists the event's news: stored rows appear at once, and the server is then asked for fresh ones.
 * onCreateView fills the list from the database when rows exist, then calls getNews, which posts
 * news_get_all; a swipe-to-refresh calls getNews too. parseNews parses the reply off the UI
 * thread, replaces the stored news and image rows, then calls loadNews on the UI thread to rebuild
 * the list from the database. If the request fails, loadNews shows whatever is stored, and the
 * empty page appears when that is nothing. The list and the adapter are static fields that are
 * reassigned each time the view is created.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.brand2019.adapter.NewsAdapter;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.ImageNewsDAOImplem;
import com.norralix.brand2019.dao.NewsDAOImplem;
import com.norralix.brand2019.model.ImageNews;
import com.norralix.brand2019.model.News;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapNewsFragment extends Fragment {

    private EventDatabase eventDatabase;



    /**
     * Each onCreateView makes a new list, and the adapter built just after wraps that same
     * instance, so loadNews must refill it in place with clear and addAll rather than reassign it.
     */
    public static ArrayList<News> newsArrayList;

    private RecyclerView recyclerView;
    private SpinKitView spinKitView;

    private NewsDAOImplem newsDAOImplem;
    private ImageNewsDAOImplem imageNewsDAOImplem;
    /**
     * Scratch list reused for each news item while parsing; only its JSON form is kept, in that
     * item's news row.
     */
    private ArrayList<ImageNews> imageArrayList = new ArrayList<>();

    private DAOFactory daoFactory;
    private SwipeRefreshLayout refreshLayout;
    private EmptyPage noNews;

    private String REGISTER_URL = "https://api.example/api/index.php";


    public static NewsAdapter newsAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_news, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();

        newsDAOImplem = daoFactory.createNewsDAOImplem();
        imageNewsDAOImplem = daoFactory.createImageNewsDAOImplem();

        newsArrayList = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recycler_view_news);
        spinKitView = view.findViewById(R.id.spin_kit_news);
        noNews = view.findViewById(R.id.no_news);
        refreshLayout = view.findViewById(R.id.refreshNews);


        // A swipe runs the same request again; the refresh indicator is stopped in both the parse
        // path and the error path.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNews();
            }
        });

        newsAdapter = new NewsAdapter(getActivity(), newsArrayList,
                new NewsAdapter.OnItemClickListener() {
                    @Override public void onItemClick(News item) {

                        // Records an interaction for the tapped item's id, then opens
                        // DetailNewsActivity with the whole News object as a Serializable extra.
                        new AccesPageAPI(getActivity(), 57).addInteractionContent(item.getId());

                        Intent intent = new Intent(getActivity(), DetailNewsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("news", item);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                });

        recyclerView.setAdapter(newsAdapter);
        // loadNews swaps this manager according to device type and item count.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // Stored rows let the list appear without waiting; otherwise the spinner stays until the
        // first reply or failure reaches loadNews.
        if(newsDAOImplem.select(eventDatabase).size()>0){
            spinKitView.setVisibility(View.GONE);
            loadNews();
        }


        // The request is sent every time the view is created, even when stored news is already
        // showing.
        getNews();

        return view;
    }

    private void getNews(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                response -> {
                    Log.d("dddddddddddd", response + "");

                    if(isAdded() && getActivity()!=null) {
                        // Stored news and images are replaced only after the whole response has
                        // parsed without error, so a failed parse keeps the stored rows.

                        new parseNews().execute(response);
                    }

                },
                error -> {

                    if(isAdded() && getActivity()!=null) {
                        // Shows the stored news, which may be none, and stops the refresh
                        // indicator.
                        loadNews();
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }

                        if (newsArrayList.isEmpty()) {
                            noNews.setVisibility(View.VISIBLE);
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley reads these parameters when it builds the body, so the event id, token
                // and language are taken at send time.
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "news_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Runs the parse, which writes to the database, on a background thread and returns null;
     * onPostExecute then reloads from the database, so the list shows the stored rows whether or
     * not parsing succeeded.
     */
    public class parseNews extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                parseJSONgetNewNews(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isAdded() && getActivity()!=null) {
                loadNews();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

        }
    }
    /**
     * error, error_name and total must all be present at the top level, or JSONException is thrown
     * before the error code is checked.
     */
    private void parseJSONgetNewNews(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if(error==0){

            Gson gson = new Gson();

            JSONArray jsonArray = jsonObject.getJSONArray("results");

            String title;
            String body;
            JSONArray sImages;

            ArrayList<News> parsedNews = new ArrayList<>();
            ArrayList<ImageNews> parsedImages = new ArrayList<>();

            for(int i = 0; i < jsonArray.length(); i++){

                JSONObject jsonNewsObject = jsonArray.getJSONObject(i);
                // content is optional; optJSONObject gives null when it is absent or not an
                // object, and the top-level title, body and images then stand.
                JSONObject newsObject = jsonNewsObject.optJSONObject("content");

                News news = new News();
                int id = jsonNewsObject.getInt("id");
                title = jsonNewsObject.getString("title");
                body = jsonNewsObject.getString("body");
                int hidden = jsonNewsObject.getInt("hidden");
                String date = jsonNewsObject.getString("date");
                sImages = jsonNewsObject.getJSONArray("images");

                boolean overwrite = false;

                if(newsObject !=null){

                    // The device language is tried first, then en, then the top-level fields. For
                    // example, with device language fr and content holding en and de, en is used;
                    // if fr is present, overwrite stops the en block from replacing it.
                    if(newsObject.has(Locale.getDefault().getLanguage())) {

                        overwrite = true;

                        JSONObject bodyObject = newsObject.getJSONObject(Locale.getDefault().getLanguage());
                        title = bodyObject.getString("title");
                        body = bodyObject.getString("body");
                        sImages = bodyObject.getJSONArray("images");

                    }

                    if(newsObject.has("en") && !overwrite) {
                        JSONObject bodyObject = newsObject.getJSONObject("en");
                        title = bodyObject.getString("title");
                        body = bodyObject.getString("body");
                        sImages = bodyObject.getJSONArray("images");

                    }


                }

                news.setId(id);
                news.setTitle(title);
                news.setBody(body);
                news.setDate(date);
                news.setHidden(hidden);
                // Order follows the position in the reply, starting at 1; for example, the third
                // result gets order 3.
                news.setOrder(i + 1);

                // Cleared for each item so that each news row's JSON holds only its own images.
                imageArrayList.clear();

                // Every image object needs id, description and image keys, or the whole parse
                // stops.
                for(int j = 0; j < sImages.length(); j++){
                    JSONObject imagesObject = sImages.getJSONObject(j);
                    ImageNews image = new ImageNews();

                    int idImage = imagesObject.getInt("id");
                    String description = imagesObject.getString("description");
                    String imgs = imagesObject.getString("image");

                    image.setId(idImage);
                    image.setDescription(description);
                    image.setImage(imgs);

                    imageArrayList.add(image);

                    // Each image is stored twice: as a row in the image table once all news have
                    // parsed, and inside the news row's JSON below.
                    parsedImages.add(image);

                }

                // Gson turns this item's images into a JSON array string kept on the news row.
                news.setImage_array(gson.toJson(imageArrayList));

                parsedNews.add(news);


            }

            // Both tables are written only after every result has parsed, images first and then
            // news.
            imageNewsDAOImplem.replaceAll(parsedImages, eventDatabase);
            newsDAOImplem.replaceAll(parsedNews, eventDatabase);

        }else{
            // Runs on a background thread, so the toast has to be shown on the UI thread
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, "" + errorName, Toast.LENGTH_SHORT).show());
            }

        }


    }

    /**
     * Refills the shared list from the database, shows or hides the empty page, picks a layout and
     * notifies the adapter. It touches views, so it must run on the UI thread; its callers are
     * onCreateView, onPostExecute and the Volley error callback.
     */
    public void loadNews() {

        // Skipped once the fragment is detached, since the lookups below need the activity.
        if(getActivity()!=null) {

            spinKitView.setVisibility(View.GONE);

            newsArrayList.clear();
            newsArrayList.addAll(newsDAOImplem.select(eventDatabase));

            if (newsArrayList.size() == 0) {
                noNews.setVisibility(View.VISIBLE);

            } else if (newsArrayList.size() > 0) {
                noNews.setVisibility(View.GONE);

            }

            // On tablets, more than three items use a two-column grid, so 4 items give two rows of
            // two; phones and short lists keep one column.
            if (PreferencesApp.isTablet(getActivity())) {
                if (newsArrayList.size() <= 3) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                }
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }

            // The list contents were replaced wholesale, so the whole adapter is refreshed rather
            // than single rows.
            newsAdapter.notifyDataSetChanged();
        }
    }
}
