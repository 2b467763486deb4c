/*
 * Lists the event's videos in a RecyclerView, loading them with a POST request to the events API.
 * onCreateView wires up the views and calls getVideos. A successful response is parsed into
 * videoArrayList and tagArrayList, which the inner adapter reads directly. showVideos then redraws
 * the list and stops both loading indicators, whether the call succeeded or failed. Each list is
 * replaced as a whole only after a complete, error-free parse, so a failed or rejected response
 * leaves the previous videos on screen.
 */
package com.norralix.brand2019.videos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.ParseLocalTime;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.videos.tags.VideoTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The event's videos with their date, fetched with video_get_all each time the screen opens and on
 * pull-to-refresh. A video opens DetailVideoActivity with the video and every tag of the event.
 */
public class MapVideosFragment extends Fragment {

    /**
     * The adapter reads this field directly. The field is never reassigned; it is cleared and
     * refilled in place.
     */
    private ArrayList<Video> videoArrayList = new ArrayList<>();
    /**
     * All of the event's tags. The whole list goes with every video opened, not only that video's
     * tags.
     */
    private ArrayList<VideoTag> tagArrayList = new ArrayList<>();
    private VideosAdapter videosAdapter;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout refreshLayout;
    private EmptyPage emptyPage;

    public MapVideosFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the shared menu, including those added by the host activity, so
        // none show while this screen is visible.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_videos, container, false);

        spinKitView = view.findViewById(R.id.spin_kit_videos);
        refreshLayout = view.findViewById(R.id.swipeRefreshVideos);
        emptyPage = view.findViewById(R.id.no_videos);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        videosAdapter = new VideosAdapter();
        recyclerView.setAdapter(videosAdapter);

        // Pull-to-refresh sends the same request. showVideos turns the indicator off when the
        // answer arrives.
        refreshLayout.setOnRefreshListener(() -> getVideos());

        // The spinner is shown only for the first load. Later refreshes use the swipe indicator
        // instead.
        spinKitView.setVisibility(View.VISIBLE);
        getVideos();
        return view;
    }

    private void getVideos() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The answer can arrive after the fragment has been detached.
                        // Fragment.getString would then throw, so the response is ignored.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseJSONgetVideos(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.generic_message_desc), Toast.LENGTH_SHORT).show();
                            }
                            // Runs after both a successful parse and a failed one, so the loading
                            // indicators always stop.
                            showVideos();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            // On a network failure the lists are left untouched and the earlier
                            // videos stay visible.
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            showVideos();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "video_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                // Sends the device language code, for example "en".
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        // Goes through the app-wide Volley queue, which delivers both listeners on the main
        // thread.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * {error, error_name, results:[{id, name, description, date, platform, url, categories:[tag
     * ids]}], categories:[{id, name}]}. The lists are replaced only on error 0.
     */
    private void parseJSONgetVideos(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        // The value is not used, but getString throws when error_name is missing, so such a
        // response ends in the catch block and shows the generic message.
        jsonObject.getString("error_name");

        // A non-zero error leaves both lists as they were.
        if (error == 0) {
            // The results are built into local lists first. If a JSONException occurs halfway
            // through, nothing shown has been changed.
            ArrayList<Video> videos = new ArrayList<>();
            JSONArray results = jsonObject.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                videos.add(new Video(results.getJSONObject(i)));
            }
            ArrayList<VideoTag> tags = new ArrayList<>();
            JSONArray categories = jsonObject.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                tags.add(new VideoTag(categories.getJSONObject(i)));
            }
            videoArrayList.clear();
            videoArrayList.addAll(videos);
            tagArrayList.clear();
            tagArrayList.addAll(tags);
        }
    }

    private void showVideos() {
        // Redraws every row, because the list contents were replaced as a whole.
        videosAdapter.notifyDataSetChanged();
        spinKitView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        // The empty page also shows when the very first load fails, because the list is still
        // empty then.
        emptyPage.setVisibility(videoArrayList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /** One row per video: its name and local date. */
    private class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name, date;

            MyViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.item_video_name);
                date = view.findViewById(R.id.item_video_date);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_video, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Video video = videoArrayList.get(position);
            holder.name.setText(video.getName());
            // Converts the server time to device time first, then formats it with getNewsDate.
            holder.date.setText(ParseLocalTime.getNewsDate(video.getDateLocal(holder.itemView.getContext())));
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), DetailVideoActivity.class);
                // Video and ArrayList<VideoTag> are both Serializable, so they can travel as
                // Intent extras.
                intent.putExtra("video", video);
                intent.putExtra("tags", tagArrayList);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return videoArrayList.size();
        }
    }
}
